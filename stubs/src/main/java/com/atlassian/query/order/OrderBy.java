// Stand-in for Jira's OrderBy: the ORDER BY part of a query.
package com.atlassian.query.order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderBy
{
    public static final OrderBy NO_ORDER = new OrderBy(Collections.<SearchSort>emptyList());

    private final List<SearchSort> searchSorts;

    public OrderBy(List<SearchSort> searchSorts)
    {
        this.searchSorts = Collections.unmodifiableList(new ArrayList<SearchSort>(searchSorts));
    }

    public List<SearchSort> getSearchSorts()
    {
        return searchSorts;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        for (SearchSort sort : searchSorts)
        {
            text.append(text.length() == 0 ? "ORDER BY " : ", ").append(sort);
        }
        return text.toString();
    }
}
