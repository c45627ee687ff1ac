// Part of the Jira host stand-in: a group of the seed data, as Crowd's Group.
package jirahost.users;

import com.atlassian.crowd.embedded.api.Group;

public final class HostGroup implements Group
{
    private final String name;

    public HostGroup(String name)
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Group && name.equalsIgnoreCase(((Group) o).getName());
    }

    @Override
    public int hashCode()
    {
        return name.toLowerCase().hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
