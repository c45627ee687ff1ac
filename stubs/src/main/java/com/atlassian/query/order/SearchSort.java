// Stand-in for Jira's SearchSort: one field of an ORDER BY.
package com.atlassian.query.order;

import com.atlassian.query.operand.SingleValueOperand;

public class SearchSort
{
    private final String field;
    private final SortOrder order;

    public SearchSort(String field, SortOrder order)
    {
        this.field = field;
        this.order = order;
    }

    public String getField()
    {
        return field;
    }

    /** The order, or null when the JQL names none. */
    public SortOrder getOrder()
    {
        return order;
    }

    @Override
    public String toString()
    {
        return SingleValueOperand.quote(field) + (order == null ? "" : " " + order);
    }
}
