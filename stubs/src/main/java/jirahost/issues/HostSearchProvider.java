// Part of the Jira host stand-in: the SearchProvider: evaluates the JQL over the IssueStore and feeds the matching
// issues' documents of the Lucene issue index to the collector.
package jirahost.issues;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.Collector;

public class HostSearchProvider implements SearchProvider
{
    private final IssueStore store;

    public HostSearchProvider(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public void search(Query query, ApplicationUser searcher, Collector collector) throws SearchException
    {
        List<Long> ids = new ArrayList<Long>();
        for (IssueImpl issue : store.jql().search(query, searcher))
        {
            ids.add(issue.getId());
        }
        try
        {
            store.index().collect(ids, collector);
        }
        catch (IOException | RuntimeException e)
        {
            throw new SearchException("The issue search failed: " + e.getMessage(), e);
        }
    }
}
