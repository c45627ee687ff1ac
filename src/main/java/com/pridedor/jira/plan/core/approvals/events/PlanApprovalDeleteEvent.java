/*
 * Event for a deleted approval, carrying the approval, its allocation and a receiver chosen by the
 * caller; the listener turns it into a delete email.
 */
package com.pridedor.jira.plan.core.approvals.events;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

public class PlanApprovalDeleteEvent extends PlanApprovalEvent {

    public PlanApprovalDeleteEvent(PlanApproval approval, Allocation allocation, Receiver receiver) {
        super(approval, allocation, receiver);
    }

}
