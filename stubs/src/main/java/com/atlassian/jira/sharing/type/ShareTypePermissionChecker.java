// Stand-in for Jira's ShareTypePermissionChecker: may a user see what a share grants?
package com.atlassian.jira.sharing.type;

import com.atlassian.jira.sharing.SharePermission;
import com.atlassian.jira.user.ApplicationUser;

public interface ShareTypePermissionChecker
{
    boolean hasPermission(ApplicationUser user, SharePermission permission);
}
