// Replacement for the core add-on's WorkAttributeValue: the value of a work attribute on one worklog.
package com.pridedor.core.workattribute.api;

public class WorkAttributeValue
{
    private final int workAttributeId;
    private final Long worklogId;
    private final String value;

    public WorkAttributeValue(int workAttributeId, Long worklogId, String value)
    {
        this.workAttributeId = workAttributeId;
        this.worklogId = worklogId;
        this.value = value;
    }

    public int getWorkAttributeId()
    {
        return workAttributeId;
    }

    public Long getWorklogId()
    {
        return worklogId;
    }

    public String getValue()
    {
        return value;
    }
}
