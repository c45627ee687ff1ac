/*
 * Creates a plan approval workflow from non-null PlanApproval data and returns a PlanApproval.
 */
package com.pridedor.jira.plan.core.api;

import com.pridedor.jira.plan.core.approvals.PlanApproval;

import javax.annotation.Nonnull;

public interface PlanApprovalManager {
    PlanApproval createPlanWorkflow(@Nonnull PlanApproval workflowData);

}
