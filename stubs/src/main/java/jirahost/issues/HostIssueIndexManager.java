// Part of the Jira host stand-in: the IssueIndexManager over the IssueStore's Lucene index.
package jirahost.issues;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexManager;

public class HostIssueIndexManager implements IssueIndexManager
{
    private final IssueStore store;

    public HostIssueIndexManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public void reIndex(Issue issue) throws IndexException
    {
        try
        {
            store.reindex(issue.getId());
        }
        catch (IllegalStateException e)
        {
            throw new IndexException("Cannot index " + issue.getKey(), e);
        }
    }
}
