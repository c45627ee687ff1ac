/*
 * Creates plan approvals by passing each PlanApproval to PlanApprovalAOService and returning the
 * result; the manager adds no checks or state of its own.
 */
package com.pridedor.jira.plan.core.impl;

import com.pridedor.jira.plan.core.ao.PlanApprovalAOService;
import com.pridedor.jira.plan.core.api.PlanApprovalManager;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

import javax.annotation.Nonnull;

public class PlanApprovalManagerImpl implements PlanApprovalManager {

    private final PlanApprovalAOService planApprovalAOService;

    public PlanApprovalManagerImpl(PlanApprovalAOService planApprovalAOService) {
        this.planApprovalAOService = planApprovalAOService;
    }

    @Override
    public PlanApproval createPlanWorkflow(@Nonnull PlanApproval planApproval) {
        return planApprovalAOService.createApproval(planApproval);
    }
}
