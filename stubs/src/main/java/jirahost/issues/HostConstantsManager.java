// Part of the Jira host stand-in: the ConstantsManager (statuses) over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.status.Status;

import java.util.ArrayList;
import java.util.Collection;

public class HostConstantsManager implements ConstantsManager
{
    private final IssueStore store;

    public HostConstantsManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public Collection<Status> getStatusObjects()
    {
        return new ArrayList<Status>(store.statuses());
    }

    @Override
    public Status getStatusObject(String id)
    {
        for (HostConstant status : store.statuses())
        {
            if (status.getId().equals(id))
            {
                return status;
            }
        }
        return null;
    }
}
