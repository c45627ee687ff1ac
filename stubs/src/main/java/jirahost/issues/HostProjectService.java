// Part of the Jira host stand-in: the ProjectService over the IssueStore (no schemes: their updates are accepted and ignored).
package jirahost.issues;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.projectroles.DefaultProjectRoleService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public class HostProjectService implements ProjectService
{
    private final IssueStore store;
    private final DefaultProjectRoleService projectRoleService;

    public HostProjectService(IssueStore store, DefaultProjectRoleService projectRoleService)
    {
        this.store = store;
        this.projectRoleService = projectRoleService;
    }

    @Override
    public CreateProjectValidationResult validateCreateProject(ApplicationUser user, ProjectCreationData data)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // The key check here is one fixed pattern, unlike Jira, where the project key pattern and
        // its maximum length come from application settings.
        if (data.getKey() == null || !data.getKey().matches("[A-Z][A-Z0-9_]{1,9}"))
        {
            errors.addError("projectKey", "You must specify a unique project key, at least 2 characters long, which begins with a letter.");
        }
        else if (store.project(data.getKey()) != null)
        {
            errors.addError("projectKey", "Project '" + data.getKey() + "' uses this project key.");
        }
        if (data.getName() == null || data.getName().trim().isEmpty())
        {
            errors.addError("projectName", "You must specify a valid project name.");
        }
        else if (store.project(data.getName()) != null)
        {
            errors.addError("projectName", "A project with that name already exists.");
        }
        if (data.getLead() == null)
        {
            errors.addError("projectLead", "You must specify a project lead.");
        }
        return new CreateProjectValidationResult(errors, user, data);
    }

    @Override
    public Project createProject(CreateProjectValidationResult result)
    {
        if (!result.isValid())
        {
            throw new IllegalStateException("The project is not valid: " + result.getErrorCollection());
        }
        ProjectCreationData data = result.getProjectCreationData();
        Project project = store.createProject(data.getKey(), data.getName(), data.getDescription(), data.getLead().getKey());
        projectRoleService.addDefaultActors(project.getKey());
        return project;
    }

    @Override
    public UpdateProjectSchemesValidationResult validateUpdateProjectSchemes(ApplicationUser user, Long permissionSchemeId,
            Long notificationSchemeId, Long issueSecuritySchemeId)
    {
        return new UpdateProjectSchemesValidationResult(new SimpleErrorCollection());
    }

    /**
     * The body is empty and validateUpdateProjectSchemes above reports no errors for any ids,
     * unlike Jira, which checks the scheme ids and then applies the permission, notification and
     * issue security schemes to the project.
     */
    @Override
    public void updateProjectSchemes(UpdateProjectSchemesValidationResult result, Project project)
    {
    }

    @Override
    public DeleteProjectValidationResult validateDeleteProject(ApplicationUser user, String key)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        ProjectImpl project = null;
        for (ProjectImpl candidate : store.projects())
        {
            project = candidate.getKey().equals(key) ? candidate : project;
        }
        if (project == null)
        {
            errors.addErrorMessage("No project could be found with key '" + key + "'.", ErrorCollection.Reason.NOT_FOUND);
        }
        return new DeleteProjectValidationResult(errors, project);
    }

    @Override
    public DeleteProjectResult deleteProject(ApplicationUser user, DeleteProjectValidationResult result)
    {
        if (result.isValid())
        {
            store.deleteProject((ProjectImpl) result.getProject());
        }
        return new DeleteProjectResult(result.getErrorCollection());
    }

    @Override
    public GetProjectResult getProjectById(ApplicationUser user, Long id)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        ProjectImpl project = store.project(id);
        if (project == null)
        {
            errors.addErrorMessage("No project could be found with id '" + id + "'.", ErrorCollection.Reason.NOT_FOUND);
        }
        return new GetProjectResult(errors, project);
    }
}
