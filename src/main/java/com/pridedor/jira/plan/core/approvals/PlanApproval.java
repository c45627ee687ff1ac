/*
 * Holds one plan approval: the allocation it belongs to, the requester and reviewer keys, the
 * workflow status, the latest action, timestamps and the actor key. Objects are only created
 * through the nested Builder, whose build step rejects a blank reviewer key. The class has no
 * setters, so a change means building a new object, for example starting from the copy factory.
 * getInputParams turns a stored approval back into the parameter object used when creating or
 * updating an approval.
 */
package com.pridedor.jira.plan.core.approvals;

import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

/*
 * Model class representing a plan approval.
 */
public class PlanApproval {

    private int id;
    private int allocationId;
    private String requesterKey;
    private String reviewerKey;
    private PlanWorkflowStatus status;
    private PlanApprovalAction latestAction;
    private LocalDateTime updated;
    private LocalDateTime created;
    private String actorKey;

    /**
     * Private so that every instance passes the reviewer-key check in Builder.build; fields are
     * copied one by one from the builder's current values.
     */
    private PlanApproval(final Builder builder) {
        this.id = builder.id;
        this.allocationId = builder.allocationId;
        this.requesterKey = builder.requesterKey;
        this.reviewerKey = builder.reviewerKey;
        this.status = builder.status;
        this.latestAction = builder.latestAction;
        this.updated = builder.updated;
        this.created = builder.created;
        this.actorKey = builder.actorKey;
    }

    public int getId() {
        return id;
    }

    public int getAllocationId() {
        return allocationId;
    }

    public String getRequesterKey() {
        return requesterKey;
    }

    public String getReviewerKey() {
        return reviewerKey;
    }

    public PlanWorkflowStatus getStatus() {
        return status;
    }

    public PlanApprovalAction getLatestAction() {
        return latestAction;
    }

    public LocalDateTime getUpdated() {
        return updated;
    }

    public LocalDateTime getCreated() {
        return created;
    }

    public String getActorKey() {
        return actorKey;
    }

    /**
     * The allocation id is only passed on when positive because withAllocationId throws for values
     * below 1; for an allocationId of 0 the params keep their default 0. withStatus throws on
     * null, so this method fails if the approval was built without a status.
     */
    public PlanApprovalInputParams getInputParams() {
        final PlanApprovalInputParams params =
            new PlanApprovalInputParams().withReviewerKey(reviewerKey).withStatus(status);
        if (allocationId > 0) {
            return params.withAllocationId(allocationId);
        } else {
            return params;
        }
    }

    public static class Builder {
        private int id;
        private int allocationId;
        private String requesterKey;
        private String reviewerKey;
        private PlanWorkflowStatus status;
        private PlanApprovalAction latestAction;
        private LocalDateTime updated;
        private LocalDateTime created;
        private String actorKey;

        public static Builder aPlanApproval() {
            return new Builder();
        }

        /**
         * Copies only id, allocation id, requester key, reviewer key and status; latest action,
         * created, updated and actor key start unset and must be supplied again before build if
         * needed.
         */
        public static Builder aPlanApproval(PlanApproval source) {
            return new Builder()
                .withId(source.getId())
                .withAllocationId(source.getAllocationId())
                .withRequesterKey(source.getRequesterKey())
                .withReviewerKey(source.getReviewerKey())
                .withStatus(source.getStatus());
        }

        public Builder withId(final int id) {
            this.id = id;
            return this;
        }

        public Builder withAllocationId(final int allocationId) {
            this.allocationId = allocationId;
            return this;
        }

        public Builder withRequesterKey(final String requesterKey) {
            this.requesterKey = requesterKey;
            return this;
        }

        public Builder withReviewerKey(final String reviewerKey) {
            this.reviewerKey = reviewerKey;
            return this;
        }

        public Builder withStatus(final PlanWorkflowStatus status) {
            this.status = status;
            return this;
        }

        public Builder withLatestAction(final PlanApprovalAction latestAction) {
            this.latestAction = latestAction;
            return this;
        }

        public Builder withUpdated(final LocalDateTime updated) {
            this.updated = updated;
            return this;
        }

        public Builder withCreated(final LocalDateTime created) {
            this.created = created;
            return this;
        }

        public Builder withActorKey(final String actorKey) {
            this.actorKey = actorKey;
            return this;
        }

        public PlanApproval build() {
            // isBlank is true for null, empty or whitespace-only keys, so each of these makes
            // build throw instead of returning an approval.
            if (StringUtils.isBlank(this.reviewerKey)) {
                throw new IllegalArgumentException("PlanApproval object cannot be created without reviewerKey.");
            }
            return new PlanApproval(this);
        }
    }

    @Override
    public String toString() {
        // Prints only the id, so two approvals with the same id look identical in logs.
        return "PlanApproval{"
            + "id=" + id
            + '}';
    }
}
