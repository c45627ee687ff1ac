// Part of the Jira host stand-in: the SearchRequestManager over the IssueStore's saved filters.
package jirahost.issues;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;

public class HostSearchRequestManager implements SearchRequestManager
{
    private final IssueStore store;

    public HostSearchRequestManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public SearchRequest getSearchRequestById(Long id)
    {
        return store.filter(id);
    }
}
