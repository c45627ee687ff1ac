// Replacement for the core add-on's TempoPermissionManager: a user's global and project permissions, from the host's permissions.
package com.pridedor.core.permission.api;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

public class TempoPermissionManager
{
    private final GlobalPermissionManager globalPermissionManager;
    private final PermissionManager permissionManager;
    private final ProjectManager projectManager;

    public TempoPermissionManager(GlobalPermissionManager globalPermissionManager, PermissionManager permissionManager,
                                  ProjectManager projectManager)
    {
        this.globalPermissionManager = globalPermissionManager;
        this.permissionManager = permissionManager;
        this.projectManager = projectManager;
    }

    /** A global permission by key, e.g. "GLOBAL_TEMPO_TEAM_ADMINISTRATOR", held through the user's groups. */
    public boolean hasUserGlobalPermission(String permissionKey, TempoUser user)
    {
        ApplicationUser applicationUser = JiraUserUtils.toApplicationUser(user);
        return applicationUser != null && globalPermissionManager.hasPermission(GlobalPermissionKey.of(permissionKey), applicationUser);
    }

    /** A project permission by key, e.g. "BROWSE_PROJECTS", held through the user's project roles. */
    public boolean hasUserProjectPermission(String permissionKey, TempoProject project, TempoUser user)
    {
        ApplicationUser applicationUser = JiraUserUtils.toApplicationUser(user);
        Project jiraProject = project == null ? null : projectManager.getProjectObj(project.getId());
        return applicationUser != null && jiraProject != null
                && permissionManager.hasPermission(new ProjectPermissionKey(permissionKey), jiraProject, applicationUser);
    }
}
