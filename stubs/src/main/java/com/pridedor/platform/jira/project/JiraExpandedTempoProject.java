// Replacement for the platform add-on's ExpandedTempoProject on Jira: a host project with its components and versions.
package com.pridedor.platform.jira.project;

import com.atlassian.jira.project.Project;
import com.pridedor.platform.api.project.ExpandedTempoProject;
import com.pridedor.platform.api.project.TempoProjectComponent;
import com.pridedor.platform.api.project.TempoProjectVersion;

import java.util.ArrayList;
import java.util.List;

public class JiraExpandedTempoProject extends JiraTempoProject implements ExpandedTempoProject
{
    private final List<TempoProjectComponent> components;
    private final List<TempoProjectVersion> versions;

    public JiraExpandedTempoProject(Project project, List<TempoProjectComponent> components, List<TempoProjectVersion> versions)
    {
        super(project);
        this.components = new ArrayList<TempoProjectComponent>(components);
        this.versions = new ArrayList<TempoProjectVersion>(versions);
    }

    @Override
    public List<TempoProjectComponent> getComponents()
    {
        return components;
    }

    @Override
    public List<TempoProjectVersion> getVersions()
    {
        return versions;
    }
}
