package com.pridedor.jira.plan.core.approvals.events;

/**
 * The user an approval e-mail goes to: the user key and whether that user is the requester or
 * the reviewer.
 */
public class Receiver {
    /**
     * Neither value is checked for null.
     */
    private final String key;
    private final ReceiverType type;

    public Receiver(String key, ReceiverType type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public ReceiverType getType() {
        return type;
    }

    @Override
    public String toString() {
        // The user key is included, so this text identifies the user wherever it is written.
        return "Receiver{" +
                "key=" + key +
                ", type=" + type +
                '}';
    }
}
