// Replacement for the platform add-on's JiraTempoProject: a host project (Jira's Project) as a TempoProject.
package com.pridedor.platform.jira.project;

import com.atlassian.jira.project.Project;
import com.pridedor.platform.api.project.TempoProject;

import jirahost.issues.ProjectImpl;

/** Projects are equal when their ids are. */
public class JiraTempoProject implements TempoProject
{
    private final Project project;

    public JiraTempoProject(Project project)
    {
        this.project = project;
    }

    public Project getProject()
    {
        return project;
    }

    @Override
    public Long getId()
    {
        return project.getId();
    }

    @Override
    public String getKey()
    {
        return project.getKey();
    }

    @Override
    public String getName()
    {
        return project.getName();
    }

    @Override
    public String getDescription()
    {
        return project instanceof ProjectImpl ? ((ProjectImpl) project).getDescription() : null;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof TempoProject && getId() != null && getId().equals(((TempoProject) other).getId());
    }

    @Override
    public int hashCode()
    {
        return getId() == null ? 0 : getId().hashCode();
    }
}
