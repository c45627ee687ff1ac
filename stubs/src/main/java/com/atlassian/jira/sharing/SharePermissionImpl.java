// Stand-in for Jira's SharePermissionImpl: the single implementation of SharePermission, equal by type and parameters.
package com.atlassian.jira.sharing;

import com.atlassian.jira.sharing.type.ShareType;

import java.util.Objects;

public class SharePermissionImpl implements SharePermission
{
    private final Long id;
    private final ShareType.Name type;
    private final String param1;
    private final String param2;

    public SharePermissionImpl(ShareType.Name type, String param1, String param2)
    {
        this(null, type, param1, param2);
    }

    public SharePermissionImpl(Long id, ShareType.Name type, String param1, String param2)
    {
        this.id = id;
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public ShareType.Name getType()
    {
        return type;
    }

    @Override
    public String getParam1()
    {
        return param1;
    }

    @Override
    public String getParam2()
    {
        return param2;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof SharePermission))
        {
            return false;
        }
        SharePermission that = (SharePermission) other;
        return Objects.equals(type, that.getType()) && Objects.equals(param1, that.getParam1()) && Objects.equals(param2, that.getParam2());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, param1, param2);
    }

    @Override
    public String toString()
    {
        return type + (param1 == null ? "" : ":" + param1) + (param2 == null ? "" : ":" + param2);
    }
}
