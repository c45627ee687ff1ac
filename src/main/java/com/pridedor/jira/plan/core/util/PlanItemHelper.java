/*
 * Resolves display titles and owning projects for plan items of several kinds: issues, epics,
 * projects, components, versions and sprints. Title methods look up the item in the matching
 * repository or agile service and fall back to a fixed placeholder. getProject maps an item id and
 * type to a project id through getProjectId, which dispatches on PlanItemType to per-type lookups.
 * It then loads that project, returning null when a lookup finds nothing.
 */
package com.pridedor.jira.plan.core.util;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.platform.api.agile.TempoJiraAgileService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.TempoIssue;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.project.TempoProjectComponent;
import com.pridedor.platform.api.project.TempoProjectVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanItemHelper {

    private final ProjectRepository projectRepository;
    private final IssueRepository issueRepository;
    private final TempoJiraAgileService tempoJiraAgileService;
    private final I18nResources i18nResources;

    /**
     * Placeholder returned by each title method when its lookup gives null.
     */
    private static final String DEFAULT_TITLE = "<No Title>";

    @Autowired
    public PlanItemHelper(
            ProjectRepository projectRepository,
            IssueRepository issueRepository,
            TempoJiraAgileService tempoJiraAgileService,
            I18nResources i18nResources) {
        this.projectRepository = projectRepository;
        this.issueRepository = issueRepository;
        this.tempoJiraAgileService = tempoJiraAgileService;
        this.i18nResources = i18nResources;
    }

    public String getIssueTitle(long issueId) {
        TempoIssue issue = issueRepository.getIssueObject(issueId);
        if (issue == null) {
            return DEFAULT_TITLE;
        }
        // Example: an issue with key ABC-1 and summary Login fails gives "ABC-1 - Login fails".
        return issue.getKey() + " - " + issue.getSummary();
    }

    public String getProjectTitle(long projectId) {
        TempoProject project = projectRepository.getProject(projectId).get();
        if (project == null) {
            return DEFAULT_TITLE;
        }
        return project.getKey() + " - " + project.getName();
    }

    public String getComponentTitle(long componentId) {
        TempoProjectComponent component = projectRepository.getComponent(componentId).get();
        if (component == null) {
            return DEFAULT_TITLE;
        }
        // Components and versions are titled by name alone, without the key prefix used for issues
        // and projects.
        return component.getName();
    }

    public String getVersionTitle(long versionId) {
        TempoProjectVersion version = projectRepository.getVersion(versionId).get();
        if (version == null) {
            return DEFAULT_TITLE;
        }
        return version.getName();
    }

    /**
     * Sprint ids are int, unlike the long ids of the other item kinds.
     */
    public String getSprintTitle(int sprintId) {
        final String name = tempoJiraAgileService.getSprintName(sprintId);
        if (name == null) {
            return DEFAULT_TITLE;
        }
        return name;
    }

    /**
     * Returns null both when no project id can be derived and when the project outcome is invalid.
     * Exceptions from getProjectId for a null, sprint or unrecognised type propagate to the
     * caller.
     */
    public TempoProject getProject(long planItemId, PlanItemType type) {
        Long projectId = getProjectId(planItemId, type);
        if (projectId == null) {
            return null;
        }
        ServiceOutcome<TempoProject> project = projectRepository.getProject(projectId);
        if (!project.isValid()) {
            return null;
        }
        return project.get();
    }

    private Long getProjectId(long planItemId, PlanItemType type) {
        if (type == null) {
            throw new IllegalArgumentException("PlanItemType cannot be null");
        }
        // ISSUE and EPIC fall through to the same issue-repository lookup, and PROJECT needs no
        // lookup because the plan item id is already the project id.
        switch (type) {
            case ISSUE:
            case EPIC:
                return getProjectIdForIssue(planItemId);
            case PROJECT:
                return planItemId;
            case COMPONENT:
                return getProjectIdForComponent(planItemId);
            case VERSION:
                return getProjectIdForVersion(planItemId);
            case SPRINT:
                // Sprints throw rather than return null, so getProject cannot be used for sprint
                // plan items.
                throw new IllegalArgumentException("Cannot determine projectId for PlanItemType: sprint.");
            default:
                throw new IllegalArgumentException("Received unrecognized PlanItemType.");
        }
    }

    private Long getProjectIdForIssue(long issueId) {
        TempoIssue issue = issueRepository.getIssueObject(issueId);
        if (issue == null) {
            return null;
        }
        return issue.getProjectId();
    }

    private Long getProjectIdForComponent(long componentId) {
        ServiceOutcome<TempoProjectComponent> projectComponentServiceOutcome =
                projectRepository.getComponent(componentId);
        // An invalid outcome maps to null, which getProject turns into a null project, and the
        // version lookup below does the same.
        if (!projectComponentServiceOutcome.isValid()) {
            return null;
        }
        return projectComponentServiceOutcome.get().getProjectId();
    }

    private Long getProjectIdForVersion(long versionId) {
        ServiceOutcome<TempoProjectVersion> projectVersionServiceOutcome = projectRepository.getVersion(versionId);
        if (!projectVersionServiceOutcome.isValid()) {
            return null;
        }
        return projectVersionServiceOutcome.get().getProjectId();
    }
}
