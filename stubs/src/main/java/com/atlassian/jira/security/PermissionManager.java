// Stand-in for Jira's PermissionManager: global and project permissions of a user, for the host's other stand-ins.
package com.atlassian.jira.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public interface PermissionManager
{
    /** A global permission by Jira's numeric id (0 administer, 1 use, 22 create shared objects, 27 user picker, 44 system admin). */
    boolean hasPermission(int permissionsId, ApplicationUser user);

    /** A project permission by Jira's numeric id (10 browse, 11 create issues, 12 edit issues, 20 work on issues, 23 administer project). */
    boolean hasPermission(int permissionsId, Project project, ApplicationUser user);

    boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user);
}
