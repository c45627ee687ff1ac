/*
 * Event for an approval update; the receiver is supplied by the caller, and an optional comment
 * ends up HTML-encoded in the email content.
 */
package com.pridedor.jira.plan.core.approvals.events;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

public class PlanApprovalUpdateEvent extends PlanApprovalEvent {

    public PlanApprovalUpdateEvent(PlanApproval approval, Allocation allocation, Receiver receiver) {
        super(approval, allocation, receiver);
    }

    /**
     * This is the only event type shown that can carry a comment; the others leave it null.
     */
    public PlanApprovalUpdateEvent(PlanApproval approval, Allocation allocation, Receiver receiver, String comment) {
        super(approval, allocation, receiver, comment);
    }
}
