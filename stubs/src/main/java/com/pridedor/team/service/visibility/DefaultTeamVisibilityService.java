// Replacement for the team add-on's TeamVisibilityService implementation: the seed teams a user may see.
package com.pridedor.team.service.visibility;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.Team;
import com.pridedor.team.internal.TeamStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Jira administrators see every team; others the teams they lead, belong to, or hold the browse permission in. */
public class DefaultTeamVisibilityService implements TeamVisibilityService
{
    public static final String BROWSE_PERMISSION = "tempo.teams.browse.team";

    private final TeamStore store;
    private final UserManager userManager;
    private final GlobalPermissionManager globalPermissionManager;

    public DefaultTeamVisibilityService(TeamStore store, UserManager userManager, GlobalPermissionManager globalPermissionManager)
    {
        this.store = store;
        this.userManager = userManager;
        this.globalPermissionManager = globalPermissionManager;
    }

    @Override
    public Collection<Team> getTeamsUserCanSee(TempoUser user)
    {
        List<Team> result = new ArrayList<Team>();
        if (user == null)
        {
            return result;
        }
        ApplicationUser appUser = userManager.getUserByKey(user.getKey());
        boolean admin = appUser != null && globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, appUser);
        for (TeamStore.TeamData team : store.teams())
        {
            if (admin || store.hasPermission(team, BROWSE_PERMISSION, user) || isMember(team, user))
            {
                result.add(team);
            }
        }
        return result;
    }

    private boolean isMember(TeamStore.TeamData team, TempoUser user)
    {
        for (TeamStore.MemberData member : store.members(team.id))
        {
            if (store.standsFor(member, user))
            {
                return true;
            }
        }
        return false;
    }
}
