// Stand-in for Jira's ProjectRoleImpl: a project role of the seed data.
package com.atlassian.jira.security.roles;

public class ProjectRoleImpl implements ProjectRole
{
    private final Long id;
    private final String name;

    public ProjectRoleImpl(Long id, String name)
    {
        this.id = id;
        this.name = name;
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
}
