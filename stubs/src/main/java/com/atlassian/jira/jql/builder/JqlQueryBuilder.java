// Stand-in for Jira's JqlQueryBuilder: builds a Query from a where clause and an order.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.order.OrderBy;

public class JqlQueryBuilder
{
    private final JqlClauseBuilder where;
    private final JqlOrderByBuilder orderBy;

    private JqlQueryBuilder(Query query)
    {
        this.where = new JqlClauseBuilder(this, query == null ? null : query.getWhereClause());
        this.orderBy = new JqlOrderByBuilder(this, query == null ? OrderBy.NO_ORDER : query.getOrderByClause());
    }

    public static JqlQueryBuilder newBuilder()
    {
        return new JqlQueryBuilder(null);
    }

    /** Starts from the query's where clause and order. */
    public static JqlQueryBuilder newBuilder(Query query)
    {
        return new JqlQueryBuilder(query);
    }

    public static JqlClauseBuilder newClauseBuilder()
    {
        return new JqlClauseBuilder(null, null);
    }

    /** Starts from the query's where clause; the order is left out. */
    public static JqlClauseBuilder newClauseBuilder(Query query)
    {
        return new JqlClauseBuilder(null, query == null ? null : query.getWhereClause());
    }

    public JqlClauseBuilder where()
    {
        return where;
    }

    public JqlOrderByBuilder orderBy()
    {
        return orderBy;
    }

    public Query buildQuery()
    {
        return new QueryImpl(where.buildClause(), orderBy.buildOrderBy());
    }
}
