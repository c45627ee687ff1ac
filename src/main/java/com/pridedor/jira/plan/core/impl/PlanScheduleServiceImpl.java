/*
 * Builds day schedules with plan logs for a set of users or for a whole team. Both public methods
 * go through getAssigneePlanDaySchedules: it checks the date range, keeps only assignees the
 * current user may view, loads their working schedules from ScheduleHelper and all their
 * allocations, including approvals, in a single AllocationService query, then splits the plan logs
 * per assignee. The team method gathers the team's members for the period, runs the same path with
 * reflections expanded, and merges every member's schedules and logs into one PlanDaySchedule
 * keyed by the team id. Failures come back as invalid ServiceOutcomes instead of exceptions.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.PlanDaySchedule;
import com.pridedor.jira.plan.core.api.PlanLog;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.api.PlanScheduleService;
import com.pridedor.jira.plan.core.api.PlannerPermissionService;
import com.pridedor.jira.plan.core.util.ScheduleHelper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.TeamManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanScheduleServiceImpl implements PlanScheduleService {

    private final AllocationService allocationService;
    private final I18nResources i18nResources;
    private final TeamManager teamManager;
    private final ScheduleHelper scheduleHelper;
    private final PlannerPermissionService plannerPermissionService;

    @Autowired
    public PlanScheduleServiceImpl(AllocationService allocationService,
            I18nResources i18nResources,
            TeamManager teamManager,
            ScheduleHelper scheduleHelper,
            PlannerPermissionService plannerPermissionService) {
        this.allocationService = allocationService;
        this.i18nResources = i18nResources;
        this.teamManager = teamManager;
        this.scheduleHelper = scheduleHelper;
        this.plannerPermissionService = plannerPermissionService;
    }

    @Override
    public ServiceOutcome<List<PlanDaySchedule>> getPlanDaySchedulesForAssignees(Set<String> assigneeKeys, LocalDateRange dateRange) {
        // The per-user path leaves reflections unexpanded; only the team path passes true.
        return getAssigneePlanDaySchedules(assigneeKeys, dateRange, false);
    }

    @Override
    public ServiceOutcome<PlanDaySchedule> getPlanDayScheduleForTeam(int teamId, LocalDateRange dateRange) {
        // Checked here as well because the helper returns an empty success before its own range
        // check when the team has no members in the period.
        if (!DateUtils.isDurationValid(dateRange)) {
            return ServiceOutcomeImpl.from(getDurationError(), null);
        }

        Collection<TempoUser> usersInTeam = teamManager.getAllTempoUsersInTeamForSelectedPeriod(teamId, dateRange);
        // Collected into a set so a user listed more than once counts only once.
        Set<String> assigneeKeys = Sets.newHashSet();
        for (TempoUser user : usersInTeam) {
            assigneeKeys.add(user.getKey());
        }

        ServiceOutcome<List<PlanDaySchedule>> planDaySchedulesForAssignees = getAssigneePlanDaySchedules(assigneeKeys, dateRange, true);
        if (!planDaySchedulesForAssignees.isValid()) {
            // Allocation or range errors from the helper are passed through unchanged.
            return ServiceOutcomeImpl.error(planDaySchedulesForAssignees);
        }

        // Members the current user cannot view are already dropped, so the team totals cover only
        // viewable members; member order follows set iteration and is not defined.
        List<DaySchedule> teamDaySchedules = Lists.newArrayList();
        List<PlanLog> teamPlanLogs = Lists.newArrayList();
        for (PlanDaySchedule planDaySchedule : planDaySchedulesForAssignees.get()) {
            teamDaySchedules.addAll(planDaySchedule.getDaySchedules());
            teamPlanLogs.addAll(planDaySchedule.getPlanLogs());
        }
        // The assignee key of the merged result is the team id as text, e.g. team 7 gives "7"; a
        // team with no viewable members yields empty lists.
        return ServiceOutcomeImpl.ok(new PlanDaySchedule(String.valueOf(teamId), teamPlanLogs, teamDaySchedules));
    }

    private ServiceOutcome<List<PlanDaySchedule>> getAssigneePlanDaySchedules(Set<String> assigneeKeys, LocalDateRange dateRange, boolean expandReflections) {
        // Null or empty input returns an empty success without checking the range or permissions.
        if (assigneeKeys == null || assigneeKeys.isEmpty()) {
            return ServiceOutcomeImpl.ok(Lists.newArrayList());
        }

        if (!DateUtils.isDurationValid(dateRange)) {
            return ServiceOutcomeImpl.from(getDurationError(), null);
        }

        //filter out keys where current user does not have permission to see plans.
        Set<String> viewableAssigneeKeys = plannerPermissionService.getMembersWhereCurrentUserHasPlanView(assigneeKeys, dateRange);
        // When nothing is viewable, no schedule or allocation lookup is made.
        if (viewableAssigneeKeys.isEmpty()) {
            return ServiceOutcomeImpl.ok(Lists.newArrayList());
        }

        //fetch user schedule info for all assignees
        Map<String, List<DaySchedule>> userSchedulesMap = scheduleHelper.getUserScheduleMap(viewableAssigneeKeys, dateRange);
        // fetch plan data for all assignees, including approvals
        PlanQuery query = new PlanQuery.Builder().assigneeKeys(viewableAssigneeKeys).dateRange(dateRange)
                .expandReflections(expandReflections).includeApprovals(true).build();
        // One query covers all viewable assignees; the loop below splits its result by assignee
        // key.
        ServiceOutcome<Set<Allocation>> allocationOutcome = allocationService.getAllocations(query);
        if (!allocationOutcome.isValid()) {
            return ServiceOutcomeImpl.error(allocationOutcome);
        }

        List<PlanDaySchedule> planDaySchedules = Lists.newArrayList();
        // collect plan logs for each assignee separately from plan data
        for (final String assigneeKey : viewableAssigneeKeys) {
            // The map may lack an entry for a key, so this can be null; it is handed to
            // PlanDaySchedule as is.
            List<DaySchedule> userSchedule = userSchedulesMap.get(assigneeKey);
            List<PlanLog> planLogs = getAssigneePlanLogsFromAllocations(assigneeKey, allocationOutcome.getReturnedValue(), userSchedule);
            // Every viewable assignee gets an entry, even when there are no plan logs for them.
            planDaySchedules.add(new PlanDaySchedule(assigneeKey, planLogs, userSchedule));
        }

        return ServiceOutcomeImpl.ok(planDaySchedules);
    }

    private List<PlanLog> getAssigneePlanLogsFromAllocations(String assigneeKey, Set<Allocation> allocations, List<DaySchedule> userSchedule) {
        List<PlanLog> planLogs = Lists.newArrayList();
        if (userSchedule == null || userSchedule.isEmpty()) {
            // No schedule for the user, so there is nothing to plan on
            return planLogs;
        }

        // A lazy filtered view keeps only allocations whose assignee key equals this assignee,
        // e.g. allocations for A and B give only A's when building A; each assignee rescans the
        // whole set.
        Collection<Allocation> userAllocations = Collections2.filter(allocations, allocation -> assigneeKey.equals(allocation.getAssigneeKey()));

        for (Allocation allocation : userAllocations) {
            // Each allocation produces its own plan logs from the user's schedule and the default
            // working seconds per day; results from all allocations are concatenated.
            planLogs.addAll(allocation.getPlanLogs(userSchedule, scheduleHelper.getDefaultWorkingSecondsPerDay()));
        }
        return planLogs;
    }

    private ErrorCollection getDurationError() {
        ErrorCollection ec = new SimpleErrorCollection();
        // The single error is keyed "duration"; both public paths return it with a null value.
        ec.addError("duration", i18nResources.getText("tempo-planning-api.plan.allocation.error.duration"));

        return ec;
    }
}
