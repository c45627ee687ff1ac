// Stand-in for Jira's ProjectService: validated creation, look-up and deletion of the stand-in's projects.
package com.atlassian.jira.bc.project;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import jirahost.issues.ServiceResult;

/**
 * Jira's ProjectService has many more members, such as getProjectByKey and validateUpdateProject,
 * and this stub has only the ones listed here.
 */
public interface ProjectService
{
    CreateProjectValidationResult validateCreateProject(ApplicationUser user, ProjectCreationData projectCreationData);

    Project createProject(CreateProjectValidationResult result);

    /** The stand-in has no schemes: every choice is accepted and kept by no one. */
    UpdateProjectSchemesValidationResult validateUpdateProjectSchemes(ApplicationUser user, Long permissionSchemeId,
            Long notificationSchemeId, Long issueSecuritySchemeId);

    void updateProjectSchemes(UpdateProjectSchemesValidationResult result, Project project);

    DeleteProjectValidationResult validateDeleteProject(ApplicationUser user, String key);

    DeleteProjectResult deleteProject(ApplicationUser user, DeleteProjectValidationResult result);

    GetProjectResult getProjectById(ApplicationUser user, Long id);

    class CreateProjectValidationResult extends ServiceResult
    {
        private final ApplicationUser user;
        private final ProjectCreationData projectCreationData;

        public CreateProjectValidationResult(ErrorCollection errorCollection, ApplicationUser user, ProjectCreationData projectCreationData)
        {
            super(errorCollection);
            this.user = user;
            this.projectCreationData = projectCreationData;
        }

        public ApplicationUser getUser()
        {
            return user;
        }

        public ProjectCreationData getProjectCreationData()
        {
            return projectCreationData;
        }
    }

    class UpdateProjectSchemesValidationResult extends ServiceResult
    {
        public UpdateProjectSchemesValidationResult(ErrorCollection errorCollection)
        {
            super(errorCollection);
        }
    }

    class GetProjectResult extends ServiceResult
    {
        private final Project project;

        public GetProjectResult(ErrorCollection errorCollection, Project project)
        {
            super(errorCollection);
            this.project = project;
        }

        public Project getProject()
        {
            return project;
        }
    }

    class DeleteProjectValidationResult extends GetProjectResult
    {
        public DeleteProjectValidationResult(ErrorCollection errorCollection, Project project)
        {
            super(errorCollection, project);
        }
    }

    class DeleteProjectResult extends ServiceResult
    {
        public DeleteProjectResult(ErrorCollection errorCollection)
        {
            super(errorCollection);
        }
    }
}
