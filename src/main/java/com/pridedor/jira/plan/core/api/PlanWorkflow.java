/*
 * Immutable value holding a plan's workflow status and the keys of its requester and reviewer.
 * Because the constructor is private, instances are built only through the nested Builder. Builder
 * setters return the builder for chaining, and any field never set stays null.
 */
package com.pridedor.jira.plan.core.api;

@Deprecated
public class PlanWorkflow
{
    private final PlanWorkflowStatus planWorkflowStatus;
    private final String requesterKey;
    private final String reviewerKey;

    /**
     * Fields are read from the builder once here, so later builder calls never change an instance
     * already built.
     */
    private PlanWorkflow(final Builder builder)
    {
        this.planWorkflowStatus = builder.planWorkflowStatus;
        this.requesterKey = builder.requesterKey;
        this.reviewerKey = builder.reviewerKey;
    }

    public PlanWorkflowStatus getPlanWorkflowStatus()
    {
        return planWorkflowStatus;
    }

    public String getRequesterKey()
    {
        return requesterKey;
    }

    public String getReviewerKey()
    {
        return reviewerKey;
    }

    public static class Builder
    {
        private PlanWorkflowStatus planWorkflowStatus;
        private String requesterKey;
        private String reviewerKey;

        public Builder planWorkflowStatus(PlanWorkflowStatus planWorkflowStatus)
        {
            this.planWorkflowStatus = planWorkflowStatus;
            return this;
        }

        public Builder requesterKey(String requesterKey)
        {
            this.requesterKey = requesterKey;
            return this;
        }

        public Builder reviewerKey(String reviewerKey)
        {
            this.reviewerKey = reviewerKey;
            return this;
        }

        /**
         * Overwrites all three fields, so call it before the setters whose values should win; a
         * null argument throws NullPointerException.
         */
        public Builder planWorkflow(PlanWorkflow planWorkflow)
        {
            this.planWorkflowStatus = planWorkflow.getPlanWorkflowStatus();
            this.requesterKey = planWorkflow.getRequesterKey();
            this.reviewerKey = planWorkflow.getReviewerKey();

            return this;
        }

        public PlanWorkflow build()
        {
            return new PlanWorkflow(this);
        }
    }
}
