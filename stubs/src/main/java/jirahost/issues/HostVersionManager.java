// Part of the Jira host stand-in: the VersionManager over the IssueStore.
package jirahost.issues;

import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class HostVersionManager implements VersionManager
{
    private final IssueStore store;

    public HostVersionManager(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public Version getVersion(Long id)
    {
        return store.version(id);
    }

    @Override
    public List<Version> getVersions(Long projectId)
    {
        return new ArrayList<Version>(store.versions(projectId));
    }

    @Override
    public Collection<Version> getAllVersionsForProjects(Collection<Project> projects, boolean includeArchived)
    {
        List<Version> result = new ArrayList<Version>();
        for (Project project : projects)
        {
            for (VersionImpl version : store.versions(project.getId()))
            {
                if (includeArchived || !version.isArchived())
                {
                    result.add(version);
                }
            }
        }
        return result;
    }

    @Override
    public Version createVersion(String name, Date releaseDate, String description, Long projectId, Long scheduleAfterVersion)
            throws CreateException
    {
        ProjectImpl project = store.project(projectId);
        if (project == null)
        {
            throw new CreateException("The project with id '" + projectId + "' does not exist.");
        }
        if (name == null || name.trim().isEmpty() || store.findVersion(projectId, name) != null)
        {
            throw new CreateException("The version name is empty or already used in " + project.getKey() + ": " + name);
        }
        // The scheduleAfterVersion argument is ignored here, whereas Jira places the new version
        // right after that version in the project's version order.
        return store.createVersion(project, name, description, releaseDate);
    }

    @Override
    public Version releaseVersion(Version version, boolean release)
    {
        VersionImpl stored = store.version(version.getId());
        stored.setReleased(release);
        store.save();
        return stored;
    }

    @Override
    public void deleteVersion(Version version)
    {
        store.deleteVersion(version.getId());
    }
}
