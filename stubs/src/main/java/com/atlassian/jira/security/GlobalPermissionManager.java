// Stand-in for Jira's GlobalPermissionManager: which groups hold which global permission.
package com.atlassian.jira.security;

import com.atlassian.fugue.Option;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.GlobalPermissionType;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * These five methods are all this stub declares, while Jira's interface has more, such as
 * removePermission.
 */
public interface GlobalPermissionManager
{
    Collection<GlobalPermissionType> getAllGlobalPermissions();

    Option<GlobalPermissionType> getGlobalPermission(GlobalPermissionKey key);

    Collection<String> getGroupNamesWithPermission(GlobalPermissionKey key);

    boolean addPermission(GlobalPermissionType type, String groupName);

    boolean hasPermission(GlobalPermissionKey key, ApplicationUser user);
}
