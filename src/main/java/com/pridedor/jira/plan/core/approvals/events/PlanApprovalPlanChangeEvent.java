/*
 * Event for a change to the plan behind an approval; the receiver's type selects reviewer or actor
 * wording in the email.
 */
package com.pridedor.jira.plan.core.approvals.events;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

public class PlanApprovalPlanChangeEvent extends PlanApprovalEvent {

    public PlanApprovalPlanChangeEvent(PlanApproval approval, Allocation allocation, Receiver receiver) {
        super(approval, allocation, receiver);
    }
}
