/*
 * Read-only view of an allocation: its plan item, assignee, description, time per day, date range,
 * recurrence, creator and updater keys, and an optional parent allocation.
 */
package com.pridedor.planner.api;

import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.RecurrenceRule;

import org.joda.time.LocalDate;

public interface AllocationDto {
    int getId();

    AllocationDto getParent();

    long getPlanItemId();

    PlanItemType getPlanItemType();

    String getAssigneeKey();

    AssigneeType getAssigneeType();

    String getDescription();

    /**
     * Boxed return type, so implementations may return null here.
     */
    Long getSecondsPerDay();

    boolean shouldIncludeNonWorkingDays();

    String getCreatorKey();

    String getUpdaterKey();

    LocalDate getStartDate();

    LocalDate getEndDate();

    LocalDate getRecurrenceEndDate();

    RecurrenceRule getRule();
}
