/*
 * Converts an Allocation into the planner API's AllocationDto, converting the parent chain the
 * same way through recursion; a null allocation yields null.
 */
package com.pridedor.jira.plan.core.api;

import com.pridedor.planner.api.AllocationDto;
import com.pridedor.planner.api.AllocationDtoImpl;

import javax.annotation.Nullable;

public final class AllocationDtoBuilder {
    @Nullable
    public static AllocationDto from(@Nullable Allocation allocation) {
        // Scope, commitment, timestamps, start time per day, the reflected and recurring flags,
        // and the plan approval are not passed to the DTO.
        return allocation == null ? null :
                new AllocationDtoImpl(allocation.getId(),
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
                        allocation.getRule());
    }
}
