// Stand-in for Jira's SharedEntitySearchResult: one page of found shared entities.
package com.atlassian.jira.sharing.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharedEntitySearchResult<E>
{
    private final List<E> results;
    private final boolean hasMoreResults;
    private final int totalResultCount;

    public SharedEntitySearchResult(List<E> results, boolean hasMoreResults, int totalResultCount)
    {
        this.results = Collections.unmodifiableList(new ArrayList<E>(results));
        this.hasMoreResults = hasMoreResults;
        this.totalResultCount = totalResultCount;
    }

    public List<E> getResults()
    {
        return results;
    }

    public boolean hasMoreResults()
    {
        return hasMoreResults;
    }

    public int getTotalResultCount()
    {
        return totalResultCount;
    }
}
