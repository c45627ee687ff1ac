/*
 * Base for all approval events: holds the approval, its allocation, the receiver of the email and
 * an optional comment, which the listener and the email data service read to build one
 * notification. Subclasses only choose constructors; the concrete event type decides which handler
 * and which content builder are used.
 */
package com.pridedor.jira.plan.core.approvals.events;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

public abstract class PlanApprovalEvent {
    private final PlanApproval approval;
    private final Allocation allocation;
    private final Receiver receiver;
    private String comment;

    public PlanApprovalEvent(PlanApproval approval, Allocation allocation, Receiver receiver) {
        this(approval, allocation, receiver, null);
    }

    public PlanApprovalEvent(PlanApproval approval, Allocation allocation, Receiver receiver, String comment) {
        // The receiver is required because every email path reads its key to find the recipient;
        // approval and allocation are not checked here.
        if (receiver == null) {
            throw new IllegalArgumentException("Receiver cannot be null.");
        }

        this.approval = approval;
        this.allocation = allocation;
        this.receiver = receiver;
        this.comment = comment;
    }

    public PlanApproval getApproval() {
        return approval;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    /**
     * Gives null when no approval is held, instead of failing on the missing approval.
     */
    public PlanWorkflowStatus getApprovalStatus() {
        return approval != null ? approval.getStatus() : null;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        // The comment is left out of this text.
        return getClass() + "{" +
                "approval=" + approval +
                ", allocation=" + allocation +
                ", receiver=" + receiver +
                '}';
    }
}
