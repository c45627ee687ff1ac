// Part of the Jira host stand-in: the ChangeHistoryManager over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.List;

public class HostChangeHistoryManager implements ChangeHistoryManager
{
    private final IssueStore store;

    public HostChangeHistoryManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public List<ChangeItemBean> getChangeItemsForField(Issue issue, String fieldName)
    {
        List<ChangeItemBean> items = new ArrayList<ChangeItemBean>();
        for (ChangeHistory change : issue == null ? new ArrayList<ChangeHistory>() : store.changes(issue.getId()))
        {
            for (ChangeItemBean item : change.getChangeItemBeans())
            {
                if (item.getField().equalsIgnoreCase(fieldName))
                {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public List<ChangeHistory> getChangeHistoriesForUser(Iterable<Issue> issues, ApplicationUser user)
    {
        List<ChangeHistory> changes = new ArrayList<ChangeHistory>();
        for (Issue issue : issues)
        {
            // The user argument is ignored here, so every change history of each issue is
            // returned, whereas Jira's manager returns only the histories that user may see.
            changes.addAll(store.changes(issue.getId()));
        }
        return changes;
    }
}
