// Stand-in for Jira's JqlOrderByBuilder: builds the ORDER BY of a query.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.order.OrderBy;
import com.atlassian.query.order.SearchSort;
import com.atlassian.query.order.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class JqlOrderByBuilder
{
    private final JqlQueryBuilder parent;
    private final List<SearchSort> sorts = new ArrayList<SearchSort>();

    JqlOrderByBuilder(JqlQueryBuilder parent, OrderBy orderBy)
    {
        this.parent = parent;
        this.sorts.addAll(orderBy.getSearchSorts());
    }

    public JqlOrderByBuilder add(String fieldName, SortOrder order)
    {
        sorts.add(new SearchSort(fieldName, order));
        return this;
    }

    public JqlOrderByBuilder issueKey(SortOrder order)
    {
        return add("key", order);
    }

    public OrderBy buildOrderBy()
    {
        return new OrderBy(sorts);
    }

    public Query buildQuery()
    {
        return parent.buildQuery();
    }
}
