// Replacement for the platform add-on's JiraProjectUtils: converts between the host's projects and TempoProject.
package com.pridedor.platform.jira.project;

import com.atlassian.jira.project.Project;
import com.pridedor.platform.api.project.TempoProject;

public final class JiraProjectUtils
{
    private JiraProjectUtils()
    {
    }

    public static TempoProject toTempoProject(Project project)
    {
        return project == null ? null : new JiraTempoProject(project);
    }

    /** The host's project behind the TempoProject; null for null. */
    public static Project toProject(TempoProject project)
    {
        return project instanceof JiraTempoProject ? ((JiraTempoProject) project).getProject() : null;
    }
}
