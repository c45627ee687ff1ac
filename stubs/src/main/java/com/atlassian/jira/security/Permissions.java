// Stand-in for Jira's Permissions: the numeric ids of Jira's permissions.
package com.atlassian.jira.security;

public final class Permissions
{
    /**
     * Only ADMINISTER is defined here; Jira's Permissions also defines the other permission ids.
     */
    public static final int ADMINISTER = 0;

    private Permissions()
    {
    }
}
