// Replacement for the team add-on's TeamMembershipExpanderService implementation: groups expanded through the host's GroupManager.
package com.pridedor.team.api.member;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.internal.TeamStore;

public class DefaultTeamMembershipExpanderService implements TeamMembershipExpanderService
{
    private final TeamStore store;

    public DefaultTeamMembershipExpanderService(TeamStore store)
    {
        this.store = store;
    }

    @Override
    public ExpandedTeamMembers expandTeamMembers(Long[] teamIds)
    {
        ExpandedTeamMembers expanded = new ExpandedTeamMembers();
        for (Long teamId : teamIds)
        {
            if (teamId == null || store.team(teamId.intValue()) == null)
            {
                continue;
            }
            for (TeamStore.MemberData member : store.members(teamId.intValue()))
            {
                for (TeamStore.MembershipData ms : store.memberships(member.id))
                {
                    for (TempoUser user : store.usersOf(member))
                    {
                        expanded.add(user.getKey(), ms.getDateRange());
                    }
                }
            }
        }
        return expanded;
    }
}
