/*
 * Converts a core Allocation into an AllocationDto, copying each field and converting the parent
 * allocation with the same method.
 */
package com.pridedor.planner.api;

import com.pridedor.jira.plan.core.api.Allocation;

public final class AllocationDtoBuilder {

    public static AllocationDto from(final Allocation allocation) {
        // A null allocation yields null, which also ends the parent recursion below.
        return allocation == null ? null : new AllocationDtoImpl(
                allocation.getId(),
                from(allocation.getParent()),
                allocation.getPlanItemId(),
                allocation.getPlanItemType(),
                allocation.getAssigneeKey(),
                allocation.getAssigneeType(),
                allocation.getDescription(),
                allocation.getSecondsPerDay(),
                allocation.isIncludeNonWorkingDays(),
                allocation.getCreatedBy(),
                allocation.getUpdatedBy(),
                allocation.getStartDate(),
                allocation.getEndDate(),
                allocation.getRecurrenceEndDate(),
                allocation.getRule()
        );
    }
}
