// Replacement for the team add-on's TeamMembership: a member's stay in a team (role, availability, dates).
package com.pridedor.team.api.member;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.team.api.role.TeamRole;

import org.joda.time.LocalDate;

public interface TeamMembership
{
    int getTeamId();

    TeamRole getTeamRole();

    /** Percent of the member's time given to the team, e.g. 50. */
    int getAvailability();

    /** First day, or null when open. */
    LocalDate getFromDate();

    /** Day after the last day (exclusive), or null when open. */
    LocalDate getToDate();

    LocalDateRange getDateRange();
}
