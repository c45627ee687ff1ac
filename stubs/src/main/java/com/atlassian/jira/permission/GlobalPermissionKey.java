// Stand-in for Jira's GlobalPermissionKey: the key of a global permission.
package com.atlassian.jira.permission;

public final class GlobalPermissionKey
{
    /**
     * ADMINISTER is the only constant here, while Jira's class also defines keys such as
     * SYSTEM_ADMIN and USE as constants.
     */
    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey("ADMINISTER");

    private final String key;

    private GlobalPermissionKey(String key)
    {
        this.key = key;
    }

    public static GlobalPermissionKey of(String key)
    {
        return new GlobalPermissionKey(key);
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof GlobalPermissionKey && key.equals(((GlobalPermissionKey) o).key);
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}
