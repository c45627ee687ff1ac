// Stand-in for Jira's PermissionSchemeManager implementation: the host has one permission scheme, the default (id 0), which the seed's project roles fill.
package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.Scheme;

public class DefaultPermissionSchemeManager implements PermissionSchemeManager
{
    private final Scheme defaultScheme = new Scheme(0L, "PermissionScheme", "Default Permission Scheme");

    @Override
    public Scheme getDefaultSchemeObject()
    {
        return defaultScheme;
    }
}
