/*
 * Lists the assignee kinds, each tied to a lowercase string, and maps such a string back to its
 * constant.
 */
package com.pridedor.jira.plan.core.api;

public enum AssigneeType {
    @Deprecated ACCOUNT("account"),
    @Deprecated BOARD("board"),
    @Deprecated MEMBER("member"),
    TEAM("team"),
    USER("user");

    private final String type;

    AssigneeType(String type) {
        this.type = type;
    }

    public String getValue() {
        return type;
    }

    /**
     * Matching ignores case, so "Team" gives TEAM; null or an unknown string returns null, so
     * callers must check.
     */
    public static AssigneeType fromString(String assigneeType) {
        if (assigneeType != null) {
            for (AssigneeType type : AssigneeType.values()) {
                if (assigneeType.equalsIgnoreCase(type.getValue())) {
                    return type;
                }
            }
        }

        return null;
    }
}
