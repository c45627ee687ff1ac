// Part of the Jira host stand-in: a user of the seed data, as Jira's ApplicationUser and Crowd's User.
package jirahost.users;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.crowd.model.user.User;

public final class HostUser implements ApplicationUser, User
{
    private final Long id;
    private final String key;
    private final String name;
    private final String displayName;
    private final String emailAddress;
    private final boolean active;

    public HostUser(Long id, String key, String name, String displayName, String emailAddress, boolean active)
    {
        this.id = id;
        this.key = key;
        this.name = name;
        this.displayName = displayName;
        this.emailAddress = emailAddress;
        this.active = active;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getUsername()
    {
        return name;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public String getEmailAddress()
    {
        return emailAddress;
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    /**
     * Returns this same object, whereas Jira's ApplicationUser wraps a separate Crowd directory
     * user and returns that.
     */
    @Override
    public com.atlassian.crowd.embedded.api.User getDirectoryUser()
    {
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ApplicationUser && key.equals(((ApplicationUser) o).getKey());
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return name + "(" + key + ")";
    }
}
