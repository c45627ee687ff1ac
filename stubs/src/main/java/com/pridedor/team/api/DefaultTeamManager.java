// Replacement for the team add-on's TeamManager implementation: look-ups over the seed teams, in memory.
package com.pridedor.team.api;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.internal.TeamStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultTeamManager implements TeamManager
{
    private final TeamStore store;

    public DefaultTeamManager(TeamStore store)
    {
        this.store = store;
    }

    @Override
    public Collection<TempoUser> getAllTempoUsersInTeamForSelectedPeriod(int teamId, LocalDateRange range)
    {
        Map<String, TempoUser> users = new LinkedHashMap<String, TempoUser>();
        for (TeamStore.MemberData member : store.members(teamId))
        {
            if (store.inRange(member, range))
            {
                for (TempoUser user : store.usersOf(member))
                {
                    users.put(user.getKey(), user);
                }
            }
        }
        return new ArrayList<TempoUser>(users.values());
    }

    @Override
    public Collection<Team> getTeamsWhereUserIsLead(TempoUser user)
    {
        List<Team> result = new ArrayList<Team>();
        for (TeamStore.TeamData team : store.teams())
        {
            if (user != null && user.getKey().equals(team.leadKey))
            {
                result.add(team);
            }
        }
        return result;
    }

    @Override
    public TempoUser getTempoUserByMemberId(int memberId)
    {
        TeamStore.MemberData member = store.member(memberId);
        return member != null && member.type == TeamMember.Type.USER ? store.tempoUser(member.name) : null;
    }

    @Override
    public boolean isUserInTeamAtSomePoint(TempoUser user, int teamId)
    {
        for (TeamStore.MemberData member : store.members(teamId))
        {
            if (store.standsFor(member, user) && !store.memberships(member.id).isEmpty())
            {
                return true;
            }
        }
        return false;
    }
}
