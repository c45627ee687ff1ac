/*
 * Declares storage operations for plan approvals: creating, updating, resetting and deleting them,
 * checking by allocation id whether an approval or the allocation exists, and listing allocations
 * for a reviewer filtered by search parameters. Unlike the allocation service, no method here is
 * annotated @Transactional.
 */
package com.pridedor.jira.plan.core.ao;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.jira.plan.core.approvals.PlanApprovalSearchParams;

import java.util.List;

public interface PlanApprovalAOService
{

    PlanApproval createApproval(PlanApproval planApproval);

    PlanApproval updateApproval(PlanApproval planApproval);

    boolean resetApprovalStatus(int approvalId, String appUserKey);

    void deleteApproval(int approvalId, String appUser);

    boolean doesPlanApprovalExistForAllocation(int allocationId);

    boolean doesAllocationExist(int allocationId);

    PlanApproval getPlanApproval(int approvalId);

    List<Allocation> getPlanAllocationsForReviewer(String reviewerUsername, PlanApprovalSearchParams params);
}
