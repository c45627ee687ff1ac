// Part of the Jira host stand-in: the ProjectComponentManager over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.bc.EntityNotFoundException;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;

public class HostProjectComponentManager implements ProjectComponentManager
{
    private final IssueStore store;

    public HostProjectComponentManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public ProjectComponent find(Long id) throws EntityNotFoundException
    {
        ProjectComponent component = store.component(id);
        if (component == null)
        {
            throw new EntityNotFoundException("The component with id '" + id + "' does not exist.");
        }
        return component;
    }
}
