// Replacement for the team add-on's MembershipIndexingService implementation: one document per user and membership.
package com.pridedor.team.api.indexing;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.role.TeamRole;
import com.pridedor.team.internal.TeamStore;

import java.util.ArrayList;
import java.util.List;

/** Group members give one document per user of the group (through the host's GroupManager). */
public class DefaultMembershipIndexingService implements MembershipIndexingService
{
    private final TeamStore store;

    public DefaultMembershipIndexingService(TeamStore store)
    {
        this.store = store;
    }

    @Override
    public ServiceOutcome<UsersMembershipDocs> getInfoFromAllMemberships()
    {
        return ServiceOutcomeImpl.ok(docs(null, null));
    }

    @Override
    public ServiceOutcome<UsersMembershipDocs> getMembershipInfoForSingleUser(String userKey)
    {
        return ServiceOutcomeImpl.ok(docs(userKey, null));
    }

    @Override
    public ServiceOutcome<UsersMembershipDocs> getMembershipInfoForGroup(String groupName)
    {
        return ServiceOutcomeImpl.ok(docs(null, groupName));
    }

    /** The documents, for one user only or one group's member rows only when given. */
    private UsersMembershipDocs docs(String onlyUserKey, String onlyGroup)
    {
        List<SingleMembershipDoc> docs = new ArrayList<SingleMembershipDoc>();
        for (TeamStore.MemberData member : store.allMembers())
        {
            if (onlyGroup != null && !(member.type == TeamMember.Type.GROUP && member.name.equals(onlyGroup)))
            {
                continue;
            }
            TeamStore.TeamData team = store.team(member.teamId);
            for (TempoUser user : store.usersOf(member))
            {
                if (onlyUserKey != null && !onlyUserKey.equals(user.getKey()))
                {
                    continue;
                }
                for (TeamStore.MembershipData ms : store.memberships(member.id))
                {
                    TeamRole role = ms.getTeamRole();
                    docs.add(new SingleMembershipDoc(user.getKey(), team.id, team.name, role != null ? role.getId() : null,
                            role != null ? role.getName() : null, ms.id, ms.from, ms.to));
                }
            }
        }
        return new UsersMembershipDocs(docs);
    }
}
