// Stand-in for Jira's Query: a parsed JQL search (where clause and order), compared by its JQL text.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;
import com.atlassian.query.order.OrderBy;

public interface Query
{
    /** The condition, or null when the query matches every issue. */
    Clause getWhereClause();

    OrderBy getOrderByClause();

    /** The JQL text of the query. */
    String getQueryString();
}
