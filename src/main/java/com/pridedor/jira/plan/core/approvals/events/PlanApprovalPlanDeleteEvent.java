/*
 * Event for deletion of the plan behind an approval; the receiver's type selects reviewer or actor
 * wording in the email.
 */
package com.pridedor.jira.plan.core.approvals.events;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

public class PlanApprovalPlanDeleteEvent extends PlanApprovalEvent {

    public PlanApprovalPlanDeleteEvent(PlanApproval approval, Allocation allocation, Receiver receiver) {
        super(approval, allocation, receiver);
    }
}
