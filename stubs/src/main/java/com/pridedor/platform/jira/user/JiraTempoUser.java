// Replacement for the platform add-on's TempoUser on Jira: a host user, or a user the host does not know (only a key).
package com.pridedor.platform.jira.user;

import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.platform.api.user.TempoUser;

/** Users are equal when their keys are. */
public final class JiraTempoUser implements TempoUser
{
    private final ApplicationUser user;
    private final String key;

    public JiraTempoUser(ApplicationUser user)
    {
        this.user = user;
        this.key = user.getKey();
    }

    private JiraTempoUser(String key)
    {
        this.user = null;
        this.key = key;
    }

    /** A user the host does not know: the key stands for its name and display name. */
    public static JiraTempoUser unknown(String key)
    {
        return new JiraTempoUser(key);
    }

    /** The host's user, or null for an unknown user. */
    public ApplicationUser getApplicationUser()
    {
        return user;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getUsername()
    {
        return user != null ? user.getUsername() : key;
    }

    @Override
    public String getDisplayName()
    {
        return user != null ? user.getDisplayName() : key;
    }

    @Override
    public String getEmail()
    {
        return user != null ? user.getEmailAddress() : null;
    }

    @Override
    public boolean isActive()
    {
        return user != null && user.isActive();
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof TempoUser && key != null && key.equals(((TempoUser) other).getKey());
    }

    @Override
    public int hashCode()
    {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}
