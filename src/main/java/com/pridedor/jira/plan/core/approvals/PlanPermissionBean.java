/*
 * Carries two per-user flags for plans, whether plans can be approved and whether they can be
 * edited. The getters annotated with @JsonProperty expose both flags as JSON properties.
 */
package com.pridedor.jira.plan.core.approvals;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Returns what a user is allowed/not allowed to do regarding plan.
 */
public class PlanPermissionBean {
    private boolean canApprovePlans;
    private boolean canEditPlans;

    @JsonProperty
    public boolean isCanApprovePlans() {
        return canApprovePlans;
    }

    public void setCanApprovePlans(boolean canApprovePlans) {
        this.canApprovePlans = canApprovePlans;
    }

    @JsonProperty
    public boolean isCanEditPlans() {
        return canEditPlans;
    }

    public void setCanEditPlans(boolean canEditPlans) {
        this.canEditPlans = canEditPlans;
    }
}
