package com.pridedor.jira.plan.core.api;

/**
 * Names the kind of entity a plan is scoped to, each with a lowercase text value used for parsing.
 */
public enum ScopeType {
    ACCOUNT("account"),
    BOARD("board"),
    PROJECT("project"),
    TEAM("team"),
    FOLIO("folio"),
    NONE("none");

    private final String scopeType;

    private ScopeType(final String scopeType) {
        this.scopeType = scopeType;
    }

    public String getValue() {
        return scopeType;
    }

    /**
     * Matches case-insensitively on the value. Unlike PlanWorkflowStatus, unknown or null text
     * returns null, so callers must check for it.
     */
    public static ScopeType fromString(final String scopeType) {
        if (scopeType != null) {
            for (final ScopeType type : values()) {
                if (scopeType.equalsIgnoreCase(type.getValue())) {
                    return type;
                }
            }
        }
        return null;
    }
}
