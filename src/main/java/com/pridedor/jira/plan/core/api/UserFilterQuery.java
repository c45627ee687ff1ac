package com.pridedor.jira.plan.core.api;

/**
 * The query text of a user filter, e.g. "users = (a,b) AND teamIds = (1,3)", with whether it is valid and
 * whether it was written by hand (advanced) or built from the filter's lists.
 */
public class UserFilterQuery {
    private String value;
    private boolean valid;
    /**
     * A new query is neither valid nor advanced until its setters say so.
     */
    private boolean advanced;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }
}
