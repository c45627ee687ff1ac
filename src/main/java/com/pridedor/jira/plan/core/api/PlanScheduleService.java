/*
 * Declares lookups of plan day schedules over a date range: a list for a set of assignee keys, or
 * a single schedule for a team id.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.core.datetime.range.LocalDateRange;

import java.util.List;
import java.util.Set;

public interface PlanScheduleService {

    ServiceOutcome<List<PlanDaySchedule>> getPlanDaySchedulesForAssignees(Set<String> assigneeKeys, LocalDateRange period);

    ServiceOutcome<PlanDaySchedule> getPlanDayScheduleForTeam(int teamId, LocalDateRange period);

}
