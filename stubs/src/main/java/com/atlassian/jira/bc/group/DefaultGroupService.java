// Stand-in for Jira's GroupService implementation, over the host's UserDirectory (administrators only).
package com.atlassian.jira.bc.group;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.util.ErrorCollection;
import jirahost.users.UserDirectory;

public class DefaultGroupService implements GroupService
{
    private final UserDirectory directory;
    private final GlobalPermissionManager globalPermissionManager;

    public DefaultGroupService(UserDirectory directory, GlobalPermissionManager globalPermissionManager)
    {
        this.directory = directory;
        this.globalPermissionManager = globalPermissionManager;
    }

    @Override
    public boolean delete(JiraServiceContext context, String groupName, String swapGroup)
    {
        if (!globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, context.getLoggedInApplicationUser()))
        {
            // This stub uses fixed English texts, while Jira's service takes its messages from the
            // I18nHelper.
            context.getErrorCollection().addErrorMessage("You do not have the permission to delete groups.", ErrorCollection.Reason.FORBIDDEN);
            return false;
        }
        if (!directory.deleteGroup(groupName, swapGroup))
        {
            context.getErrorCollection().addErrorMessage("The group '" + groupName + "' does not exist.", ErrorCollection.Reason.NOT_FOUND);
            return false;
        }
        return true;
    }
}
