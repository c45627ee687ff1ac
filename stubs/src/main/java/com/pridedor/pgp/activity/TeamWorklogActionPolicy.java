// Replacement for the permissions add-on's TeamWorklogActionPolicy: whether a user may edit or delete work through their team permissions.
package com.pridedor.pgp.activity;

import com.pridedor.core.activity.api.IssueActivity;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.pgp.UserMemberPermissions;

/** Allowed when the user manages the work of a team that the activity's assignee belongs to on the activity's day. */
public class TeamWorklogActionPolicy
{
    private final UserMemberPermissions permissions;

    private TeamWorklogActionPolicy(UserMemberPermissions permissions)
    {
        this.permissions = permissions;
    }

    public static TeamWorklogActionPolicy create(String userKey, TeamPermissionResolver resolver)
    {
        return new TeamWorklogActionPolicy(resolver.getUserPermissionsForMembers(userKey));
    }

    public boolean canEdit(IssueActivity activity)
    {
        return activity.getDateTime() != null && permissions.hasPermissionForUser(activity.getAssigneeKey(),
                TempoPermission.WORKLOG_MANAGE, activity.getDateTime().toLocalDate());
    }

    public boolean canDelete(IssueActivity activity)
    {
        return canEdit(activity);
    }
}
