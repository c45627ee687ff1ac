// Part of the Jira host stand-in: the SearchProviderFactory: the searcher of the Lucene issue index.
package jirahost.issues;

import com.atlassian.jira.issue.search.SearchProviderFactory;

import org.apache.lucene.search.IndexSearcher;

public class HostSearchProviderFactory implements SearchProviderFactory
{
    private final IssueStore store;

    public HostSearchProviderFactory(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public IndexSearcher getSearcher(String indexName)
    {
        // Other index names throw in this stub. Jira also serves comment and change-history
        // indexes.
        if (!ISSUE_INDEX.equals(indexName))
        {
            throw new IllegalArgumentException("The host has only the issue index, not " + indexName);
        }
        return store.index().searcher();
    }
}
