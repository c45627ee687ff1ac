package com.pridedor.jira.plan.core.api;

/**
 * Lists how a plan repeats; each rule carries an uppercase text value that fromString matches
 * against.
 */
public enum RecurrenceRule {
    NEVER("NEVER"),
    WEEKLY("WEEKLY"),
    BIWEEKLY("BI-WEEKLY"),
    MONTHLY("MONTHLY");

    private final String recurrenceRule;

    private RecurrenceRule(final String recurrenceRule) {
        this.recurrenceRule = recurrenceRule;
    }

    public String getValue() {
        return recurrenceRule;
    }

    /**
     * Matches against the stored values case-insensitively, so BIWEEKLY is found by "bi-weekly"
     * but not by its constant name. Null or unmatched input returns null.
     */
    public static RecurrenceRule fromString(final String recurrenceRule) {
        if (recurrenceRule != null) {
            for (final RecurrenceRule type : values()) {
                if (recurrenceRule.equalsIgnoreCase(type.getValue())) {
                    return type;
                }
            }
        }
        return null;
    }
}
