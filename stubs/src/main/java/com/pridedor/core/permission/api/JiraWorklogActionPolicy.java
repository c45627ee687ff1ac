// Replacement for the core add-on's JiraWorklogActionPolicy: whether a user may edit or delete work on an issue through Jira's worklog permissions.
package com.pridedor.core.permission.api;

import com.pridedor.core.activity.api.IssueActivity;

/** One's own work needs WORKLOG_EDIT_OWN / WORKLOG_DELETE_OWN on the issue, others' work the ..._ALL permission. */
public class JiraWorklogActionPolicy
{
    private final String userKey;
    private final String issueIdOrKey;
    private final PermissionCheckService permissionCheckService;

    private JiraWorklogActionPolicy(String userKey, String issueIdOrKey, PermissionCheckService permissionCheckService)
    {
        this.userKey = userKey;
        this.issueIdOrKey = issueIdOrKey;
        this.permissionCheckService = permissionCheckService;
    }

    public static JiraWorklogActionPolicy create(String userKey, String issueIdOrKey, PermissionCheckService permissionCheckService)
    {
        return new JiraWorklogActionPolicy(userKey, issueIdOrKey, permissionCheckService);
    }

    public boolean canEdit(IssueActivity activity)
    {
        return holds(isOwn(activity) ? "WORKLOG_EDIT_OWN" : "WORKLOG_EDIT_ALL");
    }

    public boolean canDelete(IssueActivity activity)
    {
        return holds(isOwn(activity) ? "WORKLOG_DELETE_OWN" : "WORKLOG_DELETE_ALL");
    }

    private boolean isOwn(IssueActivity activity)
    {
        return userKey != null && userKey.equals(activity.getAssigneeKey());
    }

    private boolean holds(String permissionKey)
    {
        return permissionCheckService.hasPermissionsOnIssue(userKey, issueIdOrKey, new String[]{permissionKey});
    }
}
