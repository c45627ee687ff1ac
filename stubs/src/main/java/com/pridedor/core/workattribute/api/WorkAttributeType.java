// Replacement for the core add-on's WorkAttributeType: the kinds of work attribute.
package com.pridedor.core.workattribute.api;

public final class WorkAttributeType
{
    private WorkAttributeType()
    {
    }

    /** ACCOUNT: the account key a worklog is booked on; BILLABLE_SECONDS: the worklog's billed seconds. */
    public enum Type
    {
        ACCOUNT, BILLABLE_SECONDS
    }
}
