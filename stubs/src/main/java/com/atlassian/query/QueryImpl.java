// Stand-in for Jira's QueryImpl: the single implementation of Query.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;
import com.atlassian.query.order.OrderBy;

public class QueryImpl implements Query
{
    private final Clause whereClause;
    private final OrderBy orderBy;

    public QueryImpl(Clause whereClause)
    {
        this(whereClause, null);
    }

    public QueryImpl(Clause whereClause, OrderBy orderBy)
    {
        this.whereClause = whereClause;
        this.orderBy = orderBy == null ? OrderBy.NO_ORDER : orderBy;
    }

    @Override
    public Clause getWhereClause()
    {
        return whereClause;
    }

    @Override
    public OrderBy getOrderByClause()
    {
        return orderBy;
    }

    @Override
    public String getQueryString()
    {
        // This stub builds the text from the clauses; Jira's QueryImpl returns the JQL it was
        // created with, which may be null.
        String where = whereClause == null ? "" : whereClause.toString();
        String order = orderBy.toString();
        return where.isEmpty() || order.isEmpty() ? where + order : where + " " + order;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Query && getQueryString().equals(((Query) other).getQueryString());
    }

    @Override
    public int hashCode()
    {
        return getQueryString().hashCode();
    }

    @Override
    public String toString()
    {
        return getQueryString();
    }
}
