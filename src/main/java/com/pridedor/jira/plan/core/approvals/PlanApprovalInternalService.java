package com.pridedor.jira.plan.core.approvals;

import com.pridedor.jira.plan.core.api.Allocation;

/**
 * This service is intended for internal use by the plugin.
 */
public interface PlanApprovalInternalService {

    /* Create a new plan approval for the given allocation. */
    PlanApproval createPlanApprovalFromAllocation(final Allocation allocation, final boolean existingReviewer);

    /* Reset the plan approval status of the given allocation when needed. */
    void resetApprovalStatusIfNeeded(final Allocation allocation);

    /* Update the plan approval of the given allocation. */
    PlanApproval updatePlanApprovalFromAllocation(final Allocation allocationOld, String actorKey);

    /* Delete the plan approval entry of the given allocation. */
    void deletePlanApprovalFromAllocation(final Allocation allocation);

    /* Delete the plan approval for the given id. */
    void deletePlanApproval(final int allocationId);
}
