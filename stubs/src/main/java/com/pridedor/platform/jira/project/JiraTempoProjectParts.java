// Replacement for the platform add-on's project components and versions on Jira: the host's ProjectComponent and Version.
package com.pridedor.platform.jira.project;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.project.version.Version;
import com.pridedor.platform.api.project.TempoProjectComponent;
import com.pridedor.platform.api.project.TempoProjectVersion;

import jirahost.issues.VersionImpl;

public final class JiraTempoProjectParts
{
    private JiraTempoProjectParts()
    {
    }

    /** The host's components carry no description. */
    public static TempoProjectComponent component(final ProjectComponent component)
    {
        return new TempoProjectComponent()
        {
            @Override
            public Long getId()
            {
                return component.getId();
            }

            @Override
            public Long getProjectId()
            {
                return component.getProjectId();
            }

            @Override
            public String getName()
            {
                return component.getName();
            }

            @Override
            public String getDescription()
            {
                return null;
            }
        };
    }

    public static TempoProjectVersion version(final Version version)
    {
        return new TempoProjectVersion()
        {
            @Override
            public Long getId()
            {
                return version.getId();
            }

            @Override
            public Long getProjectId()
            {
                return version.getProject() == null ? null : version.getProject().getId();
            }

            @Override
            public String getName()
            {
                return version.getName();
            }

            @Override
            public String getDescription()
            {
                return version instanceof VersionImpl ? ((VersionImpl) version).getDescription() : null;
            }
        };
    }
}
