/*
 * Works out per-day team availability and allocation for members of one team, and looks up a user
 * assignee's team memberships. getTeamContribution fills a TeamMembersContribution with each
 * member's availability on the days their membership of this team overlaps the requested period.
 * updateTeamContribution then adds allocation percentages to that same object for the users it
 * already holds, so it needs a contribution built beforehand. A failed lookup for the whole team
 * gives an empty contribution, while a failure for one member only skips that member.
 */
package com.pridedor.jira.plan.core.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.Assignee;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.util.AllocationCommitmentHelper;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.member.TeamMembership;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReflectionService {

    private final TeamService teamService;
    private final UserRepository userRepository;
    private final AllocationCommitmentHelper allocationCommitmentHelper;

    @Autowired
    public ReflectionService(TeamService teamService, UserRepository userRepository, AllocationCommitmentHelper allocationCommitmentHelper) {
        // Team service and user repository fail fast with NullPointerException when null; the
        // commitment helper is stored as given.
        this.teamService = Preconditions.checkNotNull(teamService);
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.allocationCommitmentHelper = allocationCommitmentHelper;
    }

    public TeamMembersContribution getTeamContribution(int teamId, LocalDate from, LocalDate to) {
        TeamMembersContribution teamMembersContribution = new TeamMembersContribution(teamId, from, to);

        ServiceOutcome<Set<TeamMember>> allTeamMembersInPeriod = teamService.getAllTeamMembersInPeriod(teamId, LocalDateRange.withEndExclusive(from, to), true);
        // isValid is checked before get(), like the membership lookups below.
        if (!allTeamMembersInPeriod.isValid()) {
            return teamMembersContribution;
        }
        for (TeamMember teamMember : allTeamMembersInPeriod.get()) {
            ServiceOutcome<Collection<TeamMembership>> allTeamMembershipsForMember = teamService.getAllTeamMembershipsForMember(teamMember.getId());
            if (!allTeamMembershipsForMember.isValid()) {
                continue;
            }

            for (TeamMembership teamMembership : allTeamMembershipsForMember.get()) {
                if (teamMembership.getTeamId() != teamId) {
                    continue;
                }

                // Clips each membership to the requested period, taking the later of the two start
                // dates and the earlier of the two end dates, so a membership running past to
                // contributes days only up to to.
                List<LocalDate> days = DateUtils.getDays(
                        DateUtils.getLaterDate(from, teamMembership.getFromDate()),
                        DateUtils.getEarlierDate(to, teamMembership.getToDate()));

                for (LocalDate day : days) {
                    teamMembersContribution.setAvailability(teamMember.getUserKey(), day, teamMembership.getAvailability());
                }
            }
        }

        return teamMembersContribution;
    }

    public void updateTeamContribution(TeamMembersContribution teamMembersContribution, Map<String, Collection<Allocation>> allocationsByUser) {
        // One request cache is shared by every commitment calculation in this call and discarded
        // afterwards.
        PlanCoreRequestCache planCoreRequestCache = new PlanCoreRequestCache();
        for (String userKey : teamMembersContribution.getUserKeys()) {
            // Only users already in the contribution are visited, so allocations of other users
            // are ignored; a visited user absent from the map contributes nothing.
            Collection<Allocation> userAllocations = allocationsByUser.getOrDefault(userKey, Lists.newArrayList());
            for (Allocation userAllocation : userAllocations) {
                // Team-scoped allocations count only for this team; allocations with any other
                // scope are counted regardless of team.
                if (userAllocation.getScopeType().equals(ScopeType.TEAM) &&
                        userAllocation.getScopeId() != teamMembersContribution.getTeamId()) {
                    continue;
                }

                for (LocalDate date : DateUtils.getDays(userAllocation.getStartDate(), userAllocation.getEndDate())) {
                    // Commitment is computed for the single day, then scaled by 100, so 0.5 is
                    // added as 50.
                    double commitment = getCommitment(userAllocation, date, planCoreRequestCache);
                    teamMembersContribution.addAllocation(userKey, date, commitment * 100);
                }
            }
        }
    }

    public ServiceOutcome<Collection<TeamMembership>> getMembershipsForAssignee(Assignee assignee, Pair<LocalDate, LocalDate> duration) {
        Collection<TeamMembership> memberships = Lists.newArrayList();

        // Only USER assignees are looked up; any other type returns an ok outcome with an empty
        // list.
        if (AssigneeType.USER.equals(assignee.getType())) {
            TempoUser user = userRepository.getUserByKeyEvenWhenUnknown(assignee.getKey());
            ServiceOutcome<Map<Integer, Collection<TeamMembership>>> outcome =
                    teamService.getMembershipsForUserInPeriod(user, duration.getLeft(), duration.getRight());
            if (!outcome.isValid()) {
                return ServiceOutcomeImpl.error(outcome);
            }
            // The result map's values are flattened into one list, dropping its Integer keys.
            for (Collection<TeamMembership> teamMemberships : outcome.getReturnedValue().values()) {
                memberships.addAll(teamMemberships);
            }
        }
        return ServiceOutcomeImpl.ok(memberships);
    }

    private double getCommitment(Allocation allocation, LocalDate iterationDate, PlanCoreRequestCache planCoreRequestCache) {
        // Passes a duration whose start and end are both the iteration date, so the helper
        // measures commitment for that one day.
        return allocationCommitmentHelper.calculateCommitment(
                allocation,
                DateUtils.getDurationEndDateInclusive(iterationDate, iterationDate),
                planCoreRequestCache);
    }
}
