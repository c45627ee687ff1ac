/*
 * Immutable pairing of an assignee key with its AssigneeType, set once in the constructor and only
 * read afterwards.
 */
package com.pridedor.jira.plan.core.api;

public class Assignee {

    private final String key;

    private final AssigneeType type;

    public Assignee(String key, AssigneeType type) {
        this.type = type;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public AssigneeType getType() {
        return type;
    }
}
