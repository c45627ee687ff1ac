// Part of the Jira host stand-in: the WorklogManager over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Worklogs come from the in-memory IssueStore, not Jira's database.
 */
public class HostWorklogManager implements WorklogManager
{
    private final IssueStore store;

    public HostWorklogManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public List<Worklog> getByIssue(Issue issue)
    {
        return new ArrayList<Worklog>(store.worklogs(issue.getId()));
    }
}
