// Replacement for the team add-on's TeamPermissionManager: team permissions of the seed data.
package com.pridedor.team.api.permission;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.Team;

import java.util.Set;

public interface TeamPermissionManager
{
    Set<Team> getTeamsWhereUserHasPermission(String permissionKey, TempoUser user);
}
