/*
 * Holds the set of workflow statuses an approval search filters by; withStatuses stores the given
 * set reference itself and returns this for chaining.
 */
package com.pridedor.jira.plan.core.approvals;

import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;

import java.util.Set;

public class PlanApprovalSearchParams {

    private Set<PlanWorkflowStatus> statuses;

    public Set<PlanWorkflowStatus> getStatuses() {
        return statuses;
    }

    public PlanApprovalSearchParams withStatuses(final Set<PlanWorkflowStatus> statuses) {
        this.statuses = statuses;
        return this;
    }
}
