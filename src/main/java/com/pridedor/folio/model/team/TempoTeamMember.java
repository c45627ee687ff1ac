/*
 * Converts one team member and that member's dated availability spans into a folio Position with
 * one Allocation per usable span. The spans are sorted by start date when the object is built, and
 * both role selection and the latest-span search rely on that order. A span's missing dates fall
 * back to the folio's start or end date, end dates are treated as exclusive, and each percentage
 * is scaled by the external team's commitment.
 */
package com.pridedor.folio.model.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class TempoTeamMember {
    private TeamMember teamMember;
    private List<TeamMemberAvailability> teamMemberAvailabilities;
    private TempoUser user;

    public TempoTeamMember(TeamMember teamMember, List<TeamMemberAvailability> teamMemberAvailabilities, TempoUser user) {
        this.teamMember = teamMember;
        // A null list becomes an empty one; a given list is sorted in place, so the caller sees
        // its order change.
        this.teamMemberAvailabilities = teamMemberAvailabilities != null ? teamMemberAvailabilities : Lists.<TeamMemberAvailability>newArrayList();
        this.user = user;
        Collections.sort(this.teamMemberAvailabilities);
    }

    /**
     * Creates an unsaved, actual, hourly OPEX position tied to the member and team ids. It takes
     * the reporter from the external team and its sync and user-rate flags from the folio. The
     * chosen role id is stored both as teamRoleId and as the type string. Spans that yield no
     * valid period add no allocation.
     */
    public Position asPosition(Folio folio, ExternalTeam externalTeam, TeamRole defaultRole) {
        Position position = new Position(null);
        position.setMember(user.getKey());
        position.setName(user.getDisplayName());
        position.setActual(true);
        position.setCategory(ExpenseCategory.OPEX);
        position.setFolioId(folio.getId());
        position.setFrequency(Frequency.HOURLY);
        position.setExternalTeamMemberId(teamMember.getId());
        position.setExternalTeamId(teamMember.getTeamId());
        position.setReporter(externalTeam.getReporter());
        position.setSynchedWithJIRA(folio.isSynchedWithJIRA());
        position.setApplyUserRates(folio.isApplyingUserRates());
        TeamRole role = getTeamRole(defaultRole, folio);
        position.setTeamRoleId(role.getId());
        position.setType("" + role.getId());
        for (TeamMemberAvailability teamMemberAvailability : teamMemberAvailabilities) {
            Maybe<Allocation> allocation = toAllocation(teamMemberAvailability, folio, position, externalTeam.getCommitment());
            if (allocation.isDefined()) {
                position.addAllocation(allocation.get());
            }
        }
        return position;
    }

    /**
     * The default role applies only when there are no spans. Otherwise the span covering today is
     * used, then the latest span that started before today, and failing both the earliest span.
     */
    private TeamRole getTeamRole(TeamRole defaultRole, Folio folio) {
        TeamRole role = defaultRole;
        if (teamMemberAvailabilities.size() > 0) {
            Maybe<TeamMemberAvailability> currentAvailability = findLatestAvailability(folio);
            role = currentAvailability.isDefined() ? currentAvailability.get().getTeamRole() : teamMemberAvailabilities.get(0).getTeamRole();
        }
        return role;
    }

    private Maybe<Allocation> toAllocation(TeamMemberAvailability teamMemberAvailability, Folio folio, Position position, BigDecimal commitment) {
        LocalDate startDate = teamMemberAvailability.getFromDate() != null ? teamMemberAvailability.getFromDate() : folio.getStartDate();
        // A span's toDate is exclusive, so one day is subtracted; a missing end uses the folio's
        // end date.
        LocalDate endDate = teamMemberAvailability.getToDate() != null ? teamMemberAvailability.getToDate().minusDays(1) : folio.getEndDate();
        Period allocationPeriod = new Period(startDate, endDate);
        // A span that starts before the folio is moved to start on the folio's start date.
        if (allocationPeriod.startsBefore(folio.getPeriod())) {
            allocationPeriod = allocationPeriod.startingOn(folio.getStartDate());
        }
        if (!allocationPeriod.isValid()) return Option.none();
        BigDecimal percentage = teamMemberAvailability.getAvailability();
        // With a commitment, the percentage is scaled by it at 10 decimal places, so 80 available
        // at a commitment of 50 gives 80 * 50 / 100 = 40. Without a commitment, the span's
        // availability is used unchanged.
        if (commitment != null) {
            percentage = MathUtils.divide(percentage.multiply(commitment), MathUtils.HUNDRED, 10);
        }
        return Option.some(Allocation.anAllocation(allocationPeriod, percentage, folio, position));
    }

    private Maybe<TeamMemberAvailability> findLatestAvailability(Folio folio) {
        return findLatestAvailabilityOn(TimeUtils.today(), folio);
    }

    /**
     * Spans are scanned in start order, and the first whose period contains the date is returned
     * at once. Otherwise the last span starting before the date is kept: spans starting on day 1
     * and day 10, both over by day 20, checked on day 20 give the day-10 span. The result is empty
     * when every span starts after the date.
     */
    private Maybe<TeamMemberAvailability> findLatestAvailabilityOn(LocalDate date, Folio folio) {
        TeamMemberAvailability lastAvailability = null;
        for (TeamMemberAvailability teamMemberAvailability : teamMemberAvailabilities) {
            Period availabilityPeriod = new Period(teamMemberAvailability.getFromDate() != null ? teamMemberAvailability.getFromDate() : folio.getStartDate(),
                    teamMemberAvailability.getToDate() != null ? teamMemberAvailability.getToDate().minusDays(1) : folio.getEndDate());
            if (availabilityPeriod.contains(date)) {
                return Option.some(teamMemberAvailability);
            }
            if (availabilityPeriod.startsBefore(date)) {
                lastAvailability = teamMemberAvailability;
            }
        }
        return Option.option(lastAvailability);
    }
}
