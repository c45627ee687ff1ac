// Part of the Jira host stand-in: the LabelManager over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.label.LabelManager;
import com.atlassian.jira.user.ApplicationUser;

public class HostLabelManager implements LabelManager
{
    private final IssueStore store;

    public HostLabelManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public Label addLabel(ApplicationUser remoteUser, Long issueId, String label, boolean sendNotification)
    {
        IssueImpl issue = store.issue(issueId);
        if (issue == null || label == null || label.trim().isEmpty() || label.contains(" "))
        {
            throw new IllegalArgumentException("Cannot add label '" + label + "' to issue " + issueId);
        }
        store.addLabel(remoteUser, issue, label, sendNotification);
        return new Label(issueId, label);
    }
}
