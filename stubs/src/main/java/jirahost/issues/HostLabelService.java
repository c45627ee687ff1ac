// Part of the Jira host stand-in: the LabelService over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.bc.issue.label.LabelService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.Set;
import java.util.TreeSet;

public class HostLabelService implements LabelService
{
    private final IssueStore store;

    public HostLabelService(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public SuggestionsResult getSuggestedLabels(ApplicationUser user, Long issueId, String token)
    {
        String prefix = token == null ? "" : token.trim().toLowerCase();
        Set<String> suggestions = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (IssueImpl issue : store.issues())
        {
            for (String label : issue.labels)
            {
                if (label.toLowerCase().startsWith(prefix))
                {
                    suggestions.add(label);
                }
            }
        }
        IssueImpl issue = store.issue(issueId);
        if (issue != null)
        {
            suggestions.removeAll(issue.labels);
        }
        return new SuggestionsResult(new SimpleErrorCollection(), suggestions);
    }
}
