// Part of the Jira host stand-in: the IssueManager over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;

public class HostIssueManager implements IssueManager
{
    private final IssueStore store;

    public HostIssueManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public MutableIssue getIssueObject(Long id)
    {
        return store.issue(id);
    }

    @Override
    public MutableIssue getIssueObject(String key)
    {
        IssueImpl issue = key == null ? null : store.issue(key);
        return issue != null && issue.getKey().equalsIgnoreCase(key) ? issue : null;
    }

    @Override
    public Issue updateIssue(ApplicationUser user, MutableIssue issue, EventDispatchOption eventDispatchOption, boolean sendMail)
    {
        IssueImpl stored = store.issue(issue.getId());
        // The sendMail flag is ignored here. In Jira it decides whether notification mail goes
        // out; here only the event type id is passed on.
        store.updated(user, stored, eventDispatchOption != null && eventDispatchOption.isEventBeingSent()
                ? eventDispatchOption.getEventTypeId() : null);
        return stored;
    }

    @Override
    public void deleteIssueNoEvent(Issue issue)
    {
        IssueImpl stored = store.issue(issue.getId());
        if (stored != null)
        {
            store.deleteIssue(null, stored, false);
        }
    }
}
