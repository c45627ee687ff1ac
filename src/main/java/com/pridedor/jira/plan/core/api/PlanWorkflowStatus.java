/*
 * Lists plan approval states, each with a lowercase text value, and maps them to and from numeric
 * codes.
 */
package com.pridedor.jira.plan.core.api;

import org.apache.commons.lang.NotImplementedException;

public enum PlanWorkflowStatus {
    APPROVED("approved"),
    REJECTED("rejected"),
    CREATED("created"),
    REQUESTED("requested"),
    NO_CHANGE("no_change"),
    NONE("none");

    private final String workflowStatus;

    private PlanWorkflowStatus(final String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    public String getValue() {
        return workflowStatus;
    }

    /**
     * Matches the text case-insensitively against each value; null or unmatched text falls back to
     * CREATED and does not fail.
     */
    public static PlanWorkflowStatus fromString(final String workflowStatus) {
        if (workflowStatus != null) {
            for (final PlanWorkflowStatus type : values()) {
                if (workflowStatus.equalsIgnoreCase(type.getValue())) {
                    return type;
                }
            }
        }
        // NB: If the status is not recognized, use CREATED
        return CREATED;
    }

    /**
     * Resolves the constant from its own value, then maps it. REQUESTED and CREATED share code 1,
     * and NONE reaches the default branch and throws.
     */
    public Integer getCode() {
        switch (PlanWorkflowStatus.fromString(workflowStatus)) {
            case NO_CHANGE:
                return 0;
            case REQUESTED:
            case CREATED:
                return 1;
            case REJECTED:
                return 2;
            case APPROVED:
                return 3;
            default:
                throw new NotImplementedException("Trying to get code from an unknown PlanWorkFlowStatus value.");
        }
    }

    /**
     * Reverse mapping for codes 0 to 3. Code 1 always gives REQUESTED, so CREATED becomes
     * REQUESTED after a trip through getCode. Any other code throws IllegalArgumentException.
     */
    public static PlanWorkflowStatus fromCode(final int statusCode) {
        if (statusCode == 0) {
            return NO_CHANGE;
        } else if (statusCode == 1) {
            return REQUESTED;
        } else if (statusCode == 2) {
            return REJECTED;
        } else if (statusCode ==3) {
            return APPROVED;
        } else {
            throw new IllegalArgumentException("statusCode is not supported");
        }
    }
}
