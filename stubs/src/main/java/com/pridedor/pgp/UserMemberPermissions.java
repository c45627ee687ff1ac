// Replacement for the permissions add-on's UserMemberPermissions: what one user may do for the members of the teams where they hold permissions.
package com.pridedor.pgp;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.internal.TeamStore;

import java.util.LinkedHashSet;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * The user holds a permission for a member when the member belongs (directly or through a group) to a team where the
 * user holds it, during the asked day or range (any time when none is asked).
 */
public class UserMemberPermissions
{
    private static final LocalDateRange ANY_TIME = LocalDateRange.withEndExclusive(TeamStore.OPEN_START, TeamStore.OPEN_END);

    private final TeamStore teamStore;
    private final EffectiveUserPermissions permissions;

    public UserMemberPermissions(TeamStore teamStore, EffectiveUserPermissions permissions)
    {
        this.teamStore = teamStore;
        this.permissions = permissions;
    }

    public boolean hasPermissionForUser(String memberKey, TempoPermission permission)
    {
        return hasPermissionForUser(memberKey, permission, ANY_TIME);
    }

    public boolean hasPermissionForUser(String memberKey, TempoPermission permission, LocalDate day)
    {
        return day != null && hasPermissionForUser(memberKey, permission, LocalDateRange.withEndExclusive(day, day.plusDays(1)));
    }

    public boolean hasPermissionForUser(String memberKey, TempoPermission permission, LocalDateRange range)
    {
        return memberKey != null && getMemberKeysCoveredByPermission(permission, range).contains(memberKey);
    }

    public Set<String> getMemberKeysCoveredByPermission(TempoPermission permission, LocalDateRange range)
    {
        Set<String> memberKeys = new LinkedHashSet<String>();
        for (Integer teamId : permissions.teamsWithPermission(permission))
        {
            for (TeamStore.MemberData member : teamStore.members(teamId))
            {
                if (teamStore.inRange(member, range == null ? ANY_TIME : range))
                {
                    for (TempoUser user : teamStore.usersOf(member))
                    {
                        memberKeys.add(user.getKey());
                    }
                }
            }
        }
        return memberKeys;
    }
}
