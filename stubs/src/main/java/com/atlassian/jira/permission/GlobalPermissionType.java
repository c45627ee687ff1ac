// Stand-in for Jira's GlobalPermissionType: a global permission the host knows.
package com.atlassian.jira.permission;

public final class GlobalPermissionType
{
    private final GlobalPermissionKey key;

    public GlobalPermissionType(GlobalPermissionKey key)
    {
        this.key = key;
    }

    public GlobalPermissionKey getGlobalPermissionKey()
    {
        return key;
    }
}
