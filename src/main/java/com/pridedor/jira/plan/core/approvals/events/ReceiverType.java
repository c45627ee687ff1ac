/*
 * Roles an email receiver can have; the lowercase value goes into the email content as
 * receiverType.
 */
package com.pridedor.jira.plan.core.approvals.events;

public enum ReceiverType {
    REQUESTER("requester"),
    REVIEWER("reviewer");

    private final String type;

    ReceiverType(String type) {
        this.type = type;
    }

    public String getValue() {
        return type;
    }
}
