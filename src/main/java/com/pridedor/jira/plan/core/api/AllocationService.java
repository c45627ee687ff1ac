/*
 * Declares the allocation operations: create, update and delete, plus lookups by id, parent, plan
 * item, filter or general query. Most results come wrapped in Jira's ServiceOutcome, so the value
 * and its error collection travel together. The create, update and delete methods carry Active
 * Objects' @Transactional, so each such call runs inside one database transaction. Many lookups
 * take a Pair of LocalDates to narrow the period, and the seconds calculators come in overloads
 * with and without a PlanCoreRequestCache.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;

import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public interface AllocationService {

    @Transactional
    ServiceOutcome<Allocation> createAllocation(Allocation allocation);

    @Transactional
    ServiceOutcome<Allocation> createAllocationWithFixedApproval(Allocation allocation);

    @Transactional
    ServiceOutcome<Allocation> updateAllocation(Allocation allocation);

    @Transactional
    ServiceOutcome<Allocation> updateAllocationWithComment(Allocation allocation, String commentBody);

    @Transactional
    ServiceOutcome<Allocation> updateAllocationWithFixedApproval(Allocation allocation);

    @Transactional
    ServiceOutcome<Boolean> deleteAllocation(int id);

    ServiceOutcome<Allocation> getAllocation(int id);

    @Deprecated
    ServiceOutcome<Set<Allocation>> getAllocationsForAssignee(String assignee, AssigneeType assigneeType,
            Pair<LocalDate, LocalDate> dateRange);

    ServiceOutcome<Set<Allocation>> getChildrenForParent(int parentId, Pair<LocalDate, LocalDate> dateRange);

    ServiceOutcome<Set<Allocation>> getAggregatedAllocationsForPlanItemType(long planItemId, PlanItemType planItemType,
            Pair<LocalDate, LocalDate> dateRange);

    ServiceOutcome<Set<Allocation>> getAllocationsForFilter(long filterId, Pair<LocalDate, LocalDate> dateRange);

    ServiceOutcome<Set<Allocation>> getAllocations(PlanQuery query);

    /**
     * Returns only a boolean, and the start, end and updated-after values arrive as plain strings,
     * so their expected format is fixed by the implementation.
     */
    boolean haveAllocationsChanged(
            Set<String> assignees,
            Set<Integer> teamIds,
            String startDate,
            String endDate,
            String updatedAfter
    );

    long getAllocatedSeconds(Allocation allocation);

    long getAllocatedSeconds(Allocation allocation, PlanCoreRequestCache requestCache);

    long getAllocatedSeconds(Allocation allocation, Pair<LocalDate, LocalDate> dateRange, PlanCoreRequestCache requestCache);

    void updateAllocationsWhenTeamWasDeleted(Integer planCoreTeamId);

    ServiceOutcome<PlanCollaborators> getCollaborators(long planItemId, PlanItemType planItemType, Pair<LocalDate, LocalDate> dateRange);

    /**
     * The split date is passed as a string, and the outcome holds a set of allocations.
     */
    ServiceOutcome<Set<Allocation>> splitAllocation(int allocationId, String date);

}
