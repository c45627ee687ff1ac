// Part of the Jira host stand-in: the IssueTypeManager over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.ArrayList;
import java.util.Collection;

public class HostIssueTypeManager implements IssueTypeManager
{
    private final IssueStore store;

    public HostIssueTypeManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public Collection<IssueType> getIssueTypes()
    {
        return new ArrayList<IssueType>(store.issueTypes());
    }

    @Override
    public IssueType getIssueType(String id)
    {
        for (HostConstant type : store.issueTypes())
        {
            if (type.getId().equals(id))
            {
                return type;
            }
        }
        return null;
    }
}
