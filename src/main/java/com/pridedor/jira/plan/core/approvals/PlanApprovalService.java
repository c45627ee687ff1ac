package com.pridedor.jira.plan.core.approvals;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.platform.api.user.TempoUser;

import java.util.List;

public interface PlanApprovalService {

    /**
     * Create a new approval request.
     */
    PlanApproval createPlanApproval(final PlanApprovalInputParams planApproval);

    /**
     * Update the plan approval for the given allocation.
     */
    PlanApproval updatePlanApproval(final PlanApprovalInputParams planApproval, final Allocation allocation);

    /**
     * Delete the plan approval entry for the given id.
     */
    void deletePlanApproval(final int id);

    /**
     * Get user's plan reviewer list by using the userKey.
     */
    List<TempoUser> getPlanReviewersForUser(String userKey, LocalDateRange dateRange);

    /**
     * Returns list of plan approval reviewers for given allocation.
     */
    List<TempoUser> getPlanReviewersForUser(String userKey, int allocationId, LocalDateRange dateRange);

    /**
     * Returns the allocations for review matching the given search params.
     */
    List<Allocation> getPlanAllocationsForReview(final PlanApprovalSearchParams params);

}
