// Replacement for the platform add-on's JiraUserUtils: converts between the host's users and TempoUser.
package com.pridedor.platform.jira.user;

import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.platform.api.user.TempoUser;

public final class JiraUserUtils
{
    private JiraUserUtils()
    {
    }

    public static TempoUser toTempoUser(ApplicationUser user)
    {
        return user == null ? null : new JiraTempoUser(user);
    }

    /** The host's user behind the TempoUser; null for null or for a user the host does not know. */
    public static ApplicationUser toApplicationUser(TempoUser user)
    {
        return user instanceof JiraTempoUser ? ((JiraTempoUser) user).getApplicationUser() : null;
    }
}
