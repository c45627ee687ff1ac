// Replacement for the team add-on's TeamPermissionManager implementation: team permissions of the seed data.
package com.pridedor.team.api.permission;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.Team;
import com.pridedor.team.internal.TeamStore;

import java.util.LinkedHashSet;
import java.util.Set;

/** A user holds a team permission as the team's lead, or when the team grants it to the user or one of its groups. */
public class DefaultTeamPermissionManager implements TeamPermissionManager
{
    private final TeamStore store;

    public DefaultTeamPermissionManager(TeamStore store)
    {
        this.store = store;
    }

    @Override
    public Set<Team> getTeamsWhereUserHasPermission(String permissionKey, TempoUser user)
    {
        Set<Team> result = new LinkedHashSet<Team>();
        for (TeamStore.TeamData team : store.teams())
        {
            if (store.hasPermission(team, permissionKey, user))
            {
                result.add(team);
            }
        }
        return result;
    }
}
