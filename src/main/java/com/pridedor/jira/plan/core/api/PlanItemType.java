/*
 * Lists the kinds of plan item, each tied to a lowercase string, and maps such a string back to
 * its constant.
 */
package com.pridedor.jira.plan.core.api;

public enum PlanItemType {
    COMPONENT("component"),
    EPIC("epic"),
    ISSUE("issue"),
    PROJECT("project"),
    SPRINT("sprint"),
    VERSION("version");

    private final String planItemType;

    PlanItemType(String planItemType) {
        this.planItemType = planItemType;
    }

    public String getValue() {
        return planItemType;
    }

    /**
     * Matching ignores case, so "Epic" gives EPIC; null or an unknown string returns null, so
     * callers must check.
     */
    public static PlanItemType fromString(String planItemType) {
        if (planItemType != null) {
            for (PlanItemType type : PlanItemType.values()) {
                if (planItemType.equalsIgnoreCase(type.getValue())) {
                    return type;
                }
            }
        }

        return null;
    }
}
