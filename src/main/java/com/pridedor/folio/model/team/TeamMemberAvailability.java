/*
 * Describes one span during which a team member holds a role at a given availability percentage.
 * Spans are built from team memberships, or from a folio Position whose allocations become spans,
 * optionally clipped to a period. They sort by start date, which lets callers scan them in time
 * order.
 */
package com.pridedor.folio.model.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.time.Period;
import com.pridedor.team.api.member.TeamMembership;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class TeamMemberAvailability implements Comparable<TeamMemberAvailability> {
    /**
     * Used when no percentage is given, with 100 standing for full availability.
     */
    public static final BigDecimal DEFAULT_AVAILABILITY = BigDecimal.valueOf(100);

    private LocalDate fromDate;
    private LocalDate toDate;
    private BigDecimal availability;
    private TeamRole teamRole;

    public TeamMemberAvailability(LocalDate fromDate, LocalDate toDate, TeamRole teamRole, BigDecimal availability) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.availability = availability;
        this.teamRole = teamRole;
    }

    public TeamMemberAvailability(LocalDate fromDate, LocalDate toDate, TeamRole teamRole) {
        this(fromDate, toDate, teamRole, DEFAULT_AVAILABILITY);
    }

    /**
     * Takes the dates and role from the membership and converts its availability to BigDecimal.
     */
    public TeamMemberAvailability(TeamMembership teamMembership) {
        this(teamMembership.getFromDate(), teamMembership.getToDate(), teamMembership.getTeamRole(), BigDecimal.valueOf(teamMembership.getAvailability()));
    }

    public static List<TeamMemberAvailability> fromTeamMember(Position position, TempoTeamRoles tempoTeamRoles) {
        return fromTeamMember(position, tempoTeamRoles, null);
    }

    /**
     * Produces one entry per allocation of the position. With a valid timeFrame, each allocation
     * period is intersected with it, so a year-long allocation against a one-quarter frame keeps
     * only that quarter; a null or invalid frame leaves periods unchanged. Periods that end up
     * invalid are skipped. Each entry gets the role looked up from the position's team role id and
     * the allocation's percentage.
     */
    public static List<TeamMemberAvailability> fromTeamMember(Position position, TempoTeamRoles tempoTeamRoles, Period timeFrame) {
        List<TeamMemberAvailability> teamMemberAvailabilities = Lists.newArrayList();
        for (Allocation allocation : position.getAllocations()) {
            Period allocationPeriodToConsider = timeFrame != null && timeFrame.isValid() ? allocation.getPeriod().intersect(timeFrame) : allocation.getPeriod();
            if (!allocationPeriodToConsider.isValid()) continue;
            // The dates passed to the constructor come from toPlannerTimeFrame, not from the raw
            // period bounds.
            Pair<LocalDate, LocalDate> plannerAllocationPeriodToConsider = allocationPeriodToConsider.toPlannerTimeFrame();
            TeamMemberAvailability teamMemberAvailability = new TeamMemberAvailability(
                    plannerAllocationPeriodToConsider.getLeft(),
                    plannerAllocationPeriodToConsider.getRight(),
                    tempoTeamRoles.getTeamRole(position.getTeamRoleId()),
                    allocation.getPercentage());
            teamMemberAvailabilities.add(teamMemberAvailability);
        }
        return teamMemberAvailabilities;
    }

    public static List<TeamMemberAvailability> toTeamMemberAvailabilities(Collection<TeamMembership> teamMemberships) {
        List<TeamMemberAvailability> teamMemberAvailabilities = Lists.newArrayList();
        for (TeamMembership teamMembership : teamMemberships) {
            teamMemberAvailabilities.add(new TeamMemberAvailability(teamMembership));
        }
        return teamMemberAvailabilities;
    }

    public LocalDate getFromDate() {
        return fromDate;
    }

    public LocalDate getToDate() {
        return toDate;
    }

    public BigDecimal getAvailability() {
        return availability;
    }

    public TeamRole getTeamRole() {
        return teamRole;
    }

    @Override
    public int compareTo(TeamMemberAvailability o) {
        if (getFromDate() == null) return -1;
        if (o.getFromDate() == null) return 1;
        return getFromDate().compareTo(o.getFromDate());
    }
}
