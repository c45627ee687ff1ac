// Replacement for the team add-on's TeamManager: look-ups over the seed teams, in memory.
package com.pridedor.team.api;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;

public interface TeamManager
{
    Collection<TempoUser> getAllTempoUsersInTeamForSelectedPeriod(int teamId, LocalDateRange range);

    Collection<Team> getTeamsWhereUserIsLead(TempoUser user);

    TempoUser getTempoUserByMemberId(int memberId);

    boolean isUserInTeamAtSomePoint(TempoUser user, int teamId);
}
