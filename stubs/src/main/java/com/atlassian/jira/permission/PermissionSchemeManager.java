// Stand-in for Jira's PermissionSchemeManager: the default permission scheme.
package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.Scheme;

public interface PermissionSchemeManager
{
    Scheme getDefaultSchemeObject();
}
