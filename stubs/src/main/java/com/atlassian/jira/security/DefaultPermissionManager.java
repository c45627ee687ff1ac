// Stand-in for Jira's PermissionManager implementation: global permissions from the seed's groups, project permissions from its project roles.
package com.atlassian.jira.security;

import com.atlassian.jira.bc.projectroles.DefaultProjectRoleService;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import jirahost.SeedData;

import java.util.HashMap;
import java.util.Map;

/**
 * A project permission is held by the actors of the roles the seed's "projectPermissions" (key -> role names) grants
 * it to, by the actors of any role of the project when the key is not listed, and, for ADMINISTER_PROJECTS, by Jira
 * administrators.
 */
public class DefaultPermissionManager implements PermissionManager
{
    /**
     * Ids missing from these two maps make the int overloads return false, while Jira maps many
     * more permission ids, such as that of deleting issues.
     */
    private static final Map<Integer, String> GLOBAL = new HashMap<Integer, String>();
    private static final Map<Integer, String> PROJECT = new HashMap<Integer, String>();

    static
    {
        GLOBAL.put(0, "ADMINISTER");
        GLOBAL.put(1, "USE");
        GLOBAL.put(22, "CREATE_SHARED_OBJECTS");
        GLOBAL.put(27, "USER_PICKER");
        GLOBAL.put(44, "SYSTEM_ADMIN");
        PROJECT.put(10, "BROWSE_PROJECTS");
        PROJECT.put(11, "CREATE_ISSUES");
        PROJECT.put(12, "EDIT_ISSUES");
        PROJECT.put(20, "WORK_ON_ISSUES");
        PROJECT.put(23, "ADMINISTER_PROJECTS");
    }

    private final GlobalPermissionManager globalPermissionManager;
    private final DefaultProjectRoleService projectRoleService;

    public DefaultPermissionManager(GlobalPermissionManager globalPermissionManager, DefaultProjectRoleService projectRoleService)
    {
        this.globalPermissionManager = globalPermissionManager;
        this.projectRoleService = projectRoleService;
    }

    @Override
    public boolean hasPermission(int permissionsId, ApplicationUser user)
    {
        String key = GLOBAL.get(permissionsId);
        return key != null && globalPermissionManager.hasPermission(GlobalPermissionKey.of(key), user);
    }

    @Override
    public boolean hasPermission(int permissionsId, Project project, ApplicationUser user)
    {
        String key = PROJECT.get(permissionsId);
        return key != null && hasPermission(new ProjectPermissionKey(key), project, user);
    }

    @Override
    public boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user)
    {
        // A null user never holds a project permission here, while Jira gives anonymous users
        // whatever its permission scheme grants to anyone.
        if (user == null || !user.isActive() || project == null)
        {
            return false;
        }
        String key = permissionKey.permissionKey();
        if ("ADMINISTER_PROJECTS".equals(key) && globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user))
        {
            return true;
        }
        JsonElement grants = SeedData.get().has("projectPermissions") ? SeedData.get().getAsJsonObject("projectPermissions").get(key) : null;
        for (ProjectRole role : projectRoleService.getRolesOf(user, project.getKey()))
        {
            if (grants == null || grants.getAsJsonArray().contains(new JsonPrimitive(role.getName())))
            {
                return true;
            }
        }
        return false;
    }
}
