// Part of the Jira host stand-in: a version of a project.
package jirahost.issues;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;

import java.util.Date;

public class VersionImpl implements Version
{
    private final Long id;
    private final ProjectImpl project;
    private final String name;
    private final String description;
    private final Date releaseDate;
    private volatile boolean released;
    private final boolean archived;

    public VersionImpl(Long id, ProjectImpl project, String name, String description, Date releaseDate, boolean released, boolean archived)
    {
        this.id = id;
        this.project = project;
        this.name = name;
        this.description = description;
        this.releaseDate = releaseDate;
        this.released = released;
        this.archived = archived;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public Date getReleaseDate()
    {
        return releaseDate;
    }

    @Override
    public Project getProject()
    {
        return project;
    }

    public Long getProjectId()
    {
        return project.getId();
    }

    @Override
    public boolean isReleased()
    {
        return released;
    }

    public void setReleased(boolean released)
    {
        this.released = released;
    }

    @Override
    public boolean isArchived()
    {
        return archived;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
