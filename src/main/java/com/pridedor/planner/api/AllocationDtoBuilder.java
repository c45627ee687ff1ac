package com.pridedor.planner.api;

import com.pridedor.jira.plan.core.api.Allocation;

public final class AllocationDtoBuilder {

    /**
     * Null in gives null out; the parent is converted recursively, so a chain of parents becomes a
     * chain of DTOs ending where a parent is null.
     */
    public static AllocationDto from(final Allocation allocation) {
        return allocation == null ? null : new AllocationDtoImpl(
                allocation.getId(),
                from(allocation.getParent()),
                allocation.getPlanItemId(),
                allocation.getScopeId(),
                allocation.getScopeType(),
                allocation.getAssigneeKey(),
                allocation.getAssigneeType(),
                allocation.getDescription(),
                allocation.getStartTime(),
                allocation.getEndTime(),
                allocation.getRecurrenceEndDate(),
                allocation.getRule()
        );
    }
}
