// Stand-in for Jira's ProjectContext: one project a query is about, or all projects.
package com.atlassian.jira.jql.context;

public class ProjectContext
{
    public static final ProjectContext ALL = new ProjectContext(null);

    private final Long projectId;

    public ProjectContext(Long projectId)
    {
        this.projectId = projectId;
    }

    public boolean isAll()
    {
        return projectId == null;
    }

    public Long getProjectId()
    {
        return projectId;
    }
}
