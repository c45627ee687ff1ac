// Replacement for the platform add-on's ProjectRepository: the host's projects, components and versions.
package com.pridedor.platform.api.project;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.platform.jira.project.JiraExpandedTempoProject;
import com.pridedor.platform.jira.project.JiraTempoProject;
import com.pridedor.platform.jira.project.JiraTempoProjectParts;

import java.util.ArrayList;
import java.util.List;

import jirahost.issues.IssueStore;
import jirahost.issues.ProjectImpl;
import jirahost.issues.VersionImpl;

/** An unknown id gives an outcome with a NOT_FOUND error (and a null value). */
public class ProjectRepository
{
    private final IssueStore store;
    private final PermissionManager permissionManager;
    private final JiraAuthenticationContext authenticationContext;

    public ProjectRepository(IssueStore store, PermissionManager permissionManager, JiraAuthenticationContext authenticationContext)
    {
        this.store = store;
        this.permissionManager = permissionManager;
        this.authenticationContext = authenticationContext;
    }

    public ServiceOutcome<TempoProject> getProject(Long projectId)
    {
        Project project = store.project(projectId);
        return project == null ? ServiceOutcomeImpl.<TempoProject>error("No project with id " + projectId, ErrorCollection.Reason.NOT_FOUND)
                : ServiceOutcomeImpl.<TempoProject>ok(new JiraTempoProject(project));
    }

    public ServiceOutcome<ExpandedTempoProject> getExpandedProject(Long projectId)
    {
        Project project = store.project(projectId);
        if (project == null)
        {
            return ServiceOutcomeImpl.error("No project with id " + projectId, ErrorCollection.Reason.NOT_FOUND);
        }
        List<TempoProjectComponent> components = new ArrayList<TempoProjectComponent>();
        for (ProjectComponent component : store.components())
        {
            if (projectId.equals(component.getProjectId()))
            {
                components.add(JiraTempoProjectParts.component(component));
            }
        }
        List<TempoProjectVersion> versions = new ArrayList<TempoProjectVersion>();
        for (Version version : store.versions(projectId))
        {
            versions.add(JiraTempoProjectParts.version(version));
        }
        return ServiceOutcomeImpl.<ExpandedTempoProject>ok(new JiraExpandedTempoProject(project, components, versions));
    }

    public ServiceOutcome<TempoProjectComponent> getComponent(long componentId)
    {
        ProjectComponent component = store.component(componentId);
        return component == null ? ServiceOutcomeImpl.<TempoProjectComponent>error("No component with id " + componentId, ErrorCollection.Reason.NOT_FOUND)
                : ServiceOutcomeImpl.ok(JiraTempoProjectParts.component(component));
    }

    public ServiceOutcome<TempoProjectVersion> getVersion(long versionId)
    {
        VersionImpl version = store.version(versionId);
        return version == null ? ServiceOutcomeImpl.<TempoProjectVersion>error("No version with id " + versionId, ErrorCollection.Reason.NOT_FOUND)
                : ServiceOutcomeImpl.ok(JiraTempoProjectParts.version(version));
    }

    /** The projects the current user may browse. */
    public ServiceOutcome<List<TempoProject>> getMyProjects()
    {
        List<TempoProject> projects = new ArrayList<TempoProject>();
        for (ProjectImpl project : store.projects())
        {
            if (permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, authenticationContext.getLoggedInUser()))
            {
                projects.add(new JiraTempoProject(project));
            }
        }
        return ServiceOutcomeImpl.ok(projects);
    }
}
