/*
 * Event raised when an approval is created; its receiver is always the approval's reviewer, built
 * from the approval's reviewer key.
 */
package com.pridedor.jira.plan.core.approvals.events;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

public class PlanApprovalCreateEvent extends PlanApprovalEvent {
    public PlanApprovalCreateEvent(PlanApproval approval, Allocation allocation) {
        super(approval, allocation, new Receiver(approval.getReviewerKey(), ReceiverType.REVIEWER));
    }
}
