// Part of the Jira host stand-in: the ProjectManager over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;

public class HostProjectManager implements ProjectManager
{
    private final IssueStore store;

    public HostProjectManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public Project getProjectObj(Long id)
    {
        return store.project(id);
    }

    @Override
    public Project getProjectByCurrentKeyIgnoreCase(String projectKey)
    {
        for (ProjectImpl project : store.projects())
        {
            if (project.getKey().equalsIgnoreCase(projectKey))
            {
                return project;
            }
        }
        return null;
    }
}
