/*
 * Carries the values a caller supplies to create or update a plan approval, set through chained
 * with-methods that return the same object. The constructor sets the status to REQUESTED, and
 * withStatus refuses null, so the status is never null. withAllocationId refuses values below 1,
 * so the allocation id is either a positive id or the unset default of 0. The reviewer key and
 * comment accept any value, including null.
 */
package com.pridedor.jira.plan.core.approvals;

import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;

public class PlanApprovalInputParams {

    private int allocationId;
    private String comment;
    private String reviewerKey;
    private PlanWorkflowStatus status;

    /**
     * Defaulting here means callers that never call withStatus still get REQUESTED.
     */
    public PlanApprovalInputParams() {
        this.status = PlanWorkflowStatus.REQUESTED;
    }

    public int getAllocationId() {
        return allocationId;
    }

    public String getComment() {
        return comment;
    }

    public String getReviewerKey() {
        return reviewerKey;
    }

    public PlanWorkflowStatus getStatus() {
        return status;
    }

    public PlanApprovalInputParams withAllocationId(final int allocationId) {
        // Rejects 0 and negatives; for example withAllocationId(0) throws and leaves the previous
        // value in place.
        if (allocationId < 1) {
            throw new IllegalArgumentException("Invalid allocation Id.");
        }
        this.allocationId = allocationId;
        return this;
    }

    public PlanApprovalInputParams withReviewerKey(final String reviewerKey) {
        this.reviewerKey = reviewerKey;
        return this;
    }

    public PlanApprovalInputParams withStatus(final PlanWorkflowStatus status) {
        // Throws before assigning, so a null argument leaves the current status unchanged.
        if (status == null) {
            throw new IllegalArgumentException("Status cant be null.");
        }
        this.status = status;
        return this;
    }

    public PlanApprovalInputParams withComment(final String comment) {
        this.comment = comment;
        return this;
    }

    @Override
    public String toString() {
        return "PlanApprovalInputParams{"
            + "allocationId=" + allocationId
            + ", reviewerKey='" + reviewerKey + '\''
            + ", status=" + status
            + ", comment=" + comment
            + '}';
    }
}
