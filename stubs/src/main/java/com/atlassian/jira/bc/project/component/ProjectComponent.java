// Stand-in for Jira's ProjectComponent: a component of a seed project.
package com.atlassian.jira.bc.project.component;

/**
 * A constructible class here; Jira's ProjectComponent is an interface.
 */
public class ProjectComponent
{
    private final Long id;
    private final Long projectId;
    private final String name;
    private final String lead;

    public ProjectComponent(Long id, Long projectId, String name, String lead)
    {
        this.id = id;
        this.projectId = projectId;
        this.name = name;
        this.lead = lead;
    }

    public Long getId()
    {
        return id;
    }

    public Long getProjectId()
    {
        return projectId;
    }

    public String getName()
    {
        return name;
    }

    public String getLead()
    {
        return lead;
    }
}
