// Replacement for the permissions add-on's TeamPermissionResolver: team permissions from the teams of the seed data (lead, users and groups named per permission).
package com.pridedor.pgp;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.internal.TeamStore;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TeamPermissionResolver
{
    private final TeamStore teamStore;
    private final UserRepository userRepository;

    public TeamPermissionResolver(TeamStore teamStore, UserRepository userRepository)
    {
        this.teamStore = teamStore;
        this.userRepository = userRepository;
    }

    /** The teams in which the user holds each permission; none for a null user. */
    public EffectiveUserPermissions getTeamIdsWithPermission(TempoUser user)
    {
        Map<Integer, Set<TempoPermission>> byTeam = new LinkedHashMap<Integer, Set<TempoPermission>>();
        for (TeamStore.TeamData team : teamStore.teams())
        {
            Set<TempoPermission> held = EffectiveUserPermissions.none();
            for (TempoPermission permission : TempoPermission.values())
            {
                if (teamStore.hasPermission(team, permission.getKey(), user))
                {
                    held.add(permission);
                }
            }
            if (!held.isEmpty())
            {
                byTeam.put(team.id, held);
            }
        }
        return new EffectiveUserPermissions(byTeam);
    }

    public boolean hasUserTeamPermission(TempoUser user, int teamId, TempoPermission permission)
    {
        TeamStore.TeamData team = teamStore.team(teamId);
        return team != null && teamStore.hasPermission(team, permission.getKey(), user);
    }

    public UserMemberPermissions getUserPermissionsForMembers(TempoUser user)
    {
        return new UserMemberPermissions(teamStore, getTeamIdsWithPermission(user));
    }

    public UserMemberPermissions getUserPermissionsForMembers(String userKey)
    {
        return getUserPermissionsForMembers(userKey == null ? null : userRepository.getUserByKeyEvenWhenUnknown(userKey));
    }

    /** Keys of the users holding the permission in a team the member belongs to during the range. */
    public Set<String> getUsersWithPermissionForUser(String memberKey, LocalDateRange range, TempoPermission permission)
    {
        TempoUser member = userRepository.getUserByKeyEvenWhenUnknown(memberKey);
        Set<Integer> teamIds = new LinkedHashSet<Integer>();
        for (TeamStore.TeamData team : teamStore.teams())
        {
            for (TeamStore.MemberData row : teamStore.members(team.id))
            {
                if (teamStore.standsFor(row, member) && (range == null || teamStore.inRange(row, range)))
                {
                    teamIds.add(team.id);
                }
            }
        }
        return findUsersWithPermissionForTeams(permission, teamIds);
    }

    /** Keys of the known users holding the permission in any of the teams. */
    public Set<String> findUsersWithPermissionForTeams(TempoPermission permission, Set<Integer> teamIds)
    {
        Set<String> userKeys = new LinkedHashSet<String>();
        for (TempoUser user : userRepository.getAllUsers())
        {
            for (Integer teamId : teamIds)
            {
                if (teamId != null && hasUserTeamPermission(user, teamId, permission))
                {
                    userKeys.add(user.getKey());
                }
            }
        }
        return userKeys;
    }
}
