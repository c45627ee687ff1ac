/*
 * Lists the kinds of change recorded as an approval's latest action.
 */
package com.pridedor.jira.plan.core.approvals;

public enum PlanApprovalAction {
    SUBMITTED,
    REJECTED,
    APPROVED,
    REOPENED,
    DELETED,
    STATUS_RESET_BY_SYSTEM,
    NO_STATUS_CHANGE;
}
