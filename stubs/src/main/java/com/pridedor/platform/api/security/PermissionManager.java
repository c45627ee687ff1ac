// Replacement for the platform add-on's PermissionManager: Jira's global and project permissions of a TempoUser (by Jira's numeric ids).
package com.pridedor.platform.api.security;

import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.project.JiraProjectUtils;
import com.pridedor.platform.jira.user.JiraUserUtils;

public class PermissionManager
{
    private final com.atlassian.jira.security.PermissionManager jiraPermissionManager;

    public PermissionManager(com.atlassian.jira.security.PermissionManager jiraPermissionManager)
    {
        this.jiraPermissionManager = jiraPermissionManager;
    }

    /** A global permission, e.g. 0 (administer). */
    public boolean hasPermission(int permissionId, TempoUser user)
    {
        return jiraPermissionManager.hasPermission(permissionId, JiraUserUtils.toApplicationUser(user));
    }

    /** A project permission, e.g. 10 (browse). */
    public boolean hasPermission(int permissionId, TempoProject project, TempoUser user)
    {
        return jiraPermissionManager.hasPermission(permissionId, JiraProjectUtils.toProject(project), JiraUserUtils.toApplicationUser(user));
    }
}
