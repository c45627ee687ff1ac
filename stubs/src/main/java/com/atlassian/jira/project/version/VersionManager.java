// Stand-in for Jira's VersionManager: the versions of the seed projects, in memory.
package com.atlassian.jira.project.version;

import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface VersionManager
{
    Version getVersion(Long id);

    List<Version> getVersions(Long projectId);

    Collection<Version> getAllVersionsForProjects(Collection<Project> projects, boolean includeArchived);

    /** A new version of the project, placed after scheduleAfterVersion (or first when null). */
    Version createVersion(String name, Date releaseDate, String description, Long projectId, Long scheduleAfterVersion) throws CreateException;

    Version releaseVersion(Version version, boolean release);

    void deleteVersion(Version version);
}
