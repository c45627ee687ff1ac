// Stand-in for Jira's ChangeItemBean: one field change of an issue (from/to ids or values and their texts).
package com.atlassian.jira.issue.history;

import java.sql.Timestamp;

public class ChangeItemBean
{
    private final String field;
    private final String from;
    private final String fromString;
    private final String to;
    private final String toString;
    private final Timestamp created;

    /**
     * Takes no field type, which Jira's ChangeItemBean records beside the field name as jira or
     * custom.
     */
    public ChangeItemBean(String field, String from, String fromString, String to, String toString, Timestamp created)
    {
        this.field = field;
        this.from = from;
        this.fromString = fromString;
        this.to = to;
        this.toString = toString;
        this.created = created;
    }

    public String getField()
    {
        return field;
    }

    public String getFrom()
    {
        return from;
    }

    public String getFromString()
    {
        return fromString;
    }

    public String getTo()
    {
        return to;
    }

    public String getToString()
    {
        return toString;
    }

    public Timestamp getCreated()
    {
        return created;
    }
}
