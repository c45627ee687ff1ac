/*
 * Declares the persistence contract for allocations: creating and updating from an Allocation
 * builder, deleting by id or by scope, assignee and plan-item combinations, and reading sets of
 * allocations filtered by assignee, plan item, scope, date range or a PlanQuery. The methods that
 * change data carry the Active Objects @Transactional annotation and the read methods do not, so a
 * caller combining several reads gets no shared transaction from this interface.
 */
package com.pridedor.jira.plan.core.ao;

import com.atlassian.activeobjects.tx.Transactional;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.api.ScopeType;

import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public interface AOAllocationService {

    @Transactional
    Allocation createAllocation(Allocation.AllocationBuilder allocationBuilder);

    @Transactional
    Allocation updateAllocation(Allocation.AllocationBuilder allocationBuilder);

    @Transactional
    boolean deleteAllocation(int allocationId);

    /**
     * The three deleteAllocations overloads narrow a bulk delete in different ways: by scope and
     * assignee, by scope alone, or by plan item and its type within a scope type, and each reports
     * its outcome as a boolean.
     */
    @Transactional
    boolean deleteAllocations(long scopeId, ScopeType scopeType, String assigneeKey, AssigneeType assigneeType);

    @Transactional
    boolean deleteAllocations(long scopeId, ScopeType scopeType);

    @Transactional
    boolean deleteAllocations(long issueId, PlanItemType planItemType, ScopeType scopeType);

    Allocation getAllocation(int id);

    /**
     * Duration arguments are a Pair of LocalDate with the start on the left and the end on the
     * right, which is the convention AllocationAOQuery follows when it reads a PlanQuery duration.
     */
    Set<Allocation> getAllocationsForAssignee(String assigneeKey, AssigneeType assigneeType, Pair<LocalDate, LocalDate> duration);

    Set<Allocation> getAllocationsForAssigneeType(AssigneeType assigneeType);

    Set<Allocation> getAllocationsForPlanItem(long id, PlanItemType planItemType, Pair<LocalDate, LocalDate> duration);

    Set<Allocation> getAllocationsForPlanItems(Set<Long> ids, PlanItemType planItemType, Pair<LocalDate, LocalDate> duration);

    Set<Allocation> getAggregatedAllocationsForPlanItemType(long rootId, PlanItemType planItemType, Pair<LocalDate, LocalDate> duration,
                                                     Set<Long> dependentIds);

    Set<Allocation> getAllocationsForPlanItem(long id, PlanItemType planItemType, ScopeType scopeType);

    Set<Allocation> getAllocationsForScope(long id, ScopeType scopeType, Pair<LocalDate, LocalDate> duration);

    Set<Allocation> getAllocationsForScope(long id, ScopeType scopeType);

    Set<Allocation> getAllocationsForScopeTypeAndAssigneeType(ScopeType planType, AssigneeType assigneeType);

    Set<Allocation> getAllocationsForScopeAndAssignee(long scopeId, ScopeType scopeType, String assigneeKey, AssigneeType assigneeType);

    /**
     * Takes an updatedFrom timestamp along with assignee keys, allocation ids and a duration, the
     * same filters a PlanQuery carries, and answers only yes or no instead of returning the
     * changed allocations.
     */
    boolean haveAllocationsChanged(Set<String> assigneeKeys, Set<Integer> allocationIds, Pair<LocalDate, LocalDate> duration, DateTime updatedFrom, String appUser);

    Set<Allocation> getAllocations(PlanQuery planQuery);
}
