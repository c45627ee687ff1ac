/*
 * Builds REST beans for allocations and for the plan items they refer to. createAllocationBean
 * builds the parent and each direct child. It shares one PlanCoreRequestCache with the child beans
 * and with the helpers that compute commitment, seconds per day and allocated seconds.
 * createPlanItemBean stores that cache in a thread-local and then dispatches on the item type: a
 * sprint gets only its name, while a component, issue, epic, project or version gets project and
 * item fields. Those fields are filled only when the item's project is among the projects the
 * authenticated user may browse. Otherwise, or when a lookup fails, the bean carries only its id
 * and type.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.pridedor.core.project.config.api.ProjectConfig;
import com.pridedor.jira.plan.core.ao.ProjectConfigServiceWrapper;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.IssueStatusBean;
import com.pridedor.jira.plan.core.rest.api.PlanItemBean;
import com.pridedor.jira.plan.core.rest.mapper.PlanApprovalMapper;
import com.pridedor.jira.plan.core.util.AllocationCommitmentHelper;
import com.pridedor.platform.api.agile.TempoJiraAgileService;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.TempoIssue;
import com.pridedor.platform.api.project.ExpandedTempoProject;
import com.pridedor.platform.api.project.ProjectAvatarService;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.project.TempoProjectComponent;
import com.pridedor.platform.api.project.TempoProjectVersion;
import com.pridedor.platform.api.security.PermissionRepository;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultBeanFactory implements BeanFactory {

    private final AllocationService allocationService;
    private final AllocationCommitmentHelper allocationCommitmentHelper;
    private final IssueRepository issueRepository;
    private final TempoJiraAgileService tempoJiraAgileService;
    /**
     * Supplies the authenticated user for the browse-permission lookup and for avatar URLs.
     */
    private final UserAuthenticationContext auth;
    private final ProjectRepository projectRepository;
    private final UserRepository userRepository;
    private final PlanApprovalMapper planApprovalMapper;
    private final ProjectAvatarService projectAvatarService;
    private final ProjectConfigServiceWrapper projectConfigServiceWrapper;
    private final PermissionRepository permissionRepository;
    private static final Logger log = Logger.getLogger(DefaultBeanFactory.class);

    /**
     * The cache of the call running on this thread, so concurrent calls on this shared component
     * each see their own cache.
     */
    private final ThreadLocal<PlanCoreRequestCache> currentRequestCache = new ThreadLocal<>();

    @Autowired
    public DefaultBeanFactory(AllocationService allocationService,
                              AllocationCommitmentHelper allocationCommitmentHelper,
                              IssueRepository issueRepository,
                              TempoJiraAgileService tempoJiraAgileService,
                              UserAuthenticationContext auth,
                              PermissionRepository permissionRepository, ProjectRepository projectRepository,
                              UserRepository userRepository, PlanApprovalMapper planApprovalMapper,
                              ProjectAvatarService projectAvatarService, ProjectConfigServiceWrapper projectConfigServiceWrapper) {
        this.allocationService = allocationService;
        this.allocationCommitmentHelper = allocationCommitmentHelper;
        this.issueRepository = issueRepository;
        this.tempoJiraAgileService = tempoJiraAgileService;
        this.auth = auth;
        this.permissionRepository = permissionRepository;
        this.userRepository = userRepository;
        this.planApprovalMapper = planApprovalMapper;
        this.projectAvatarService = projectAvatarService;
        this.projectRepository = projectRepository;
        this.projectConfigServiceWrapper = projectConfigServiceWrapper;
    }

    @Override
    public AllocationBean createAllocationBean(Allocation allocation, List<Allocation> children) {
        // Uses a fresh cache, so nothing cached is shared with other calls through this overload.
        return createAllocationBean(allocation, children, new PlanCoreRequestCache());
    }

    @Override
    public AllocationBean createAllocationBean(Allocation allocation, List<Allocation> children, PlanCoreRequestCache planCoreRequestCache) {
        // A null allocation yields null. The children list itself must be non-null, because it is
        // iterated directly.
        if (allocation == null) return null;
        List<AllocationBean> childrenBeans = Lists.newArrayList();
        for (Allocation child : children) {
            // Each child is built with an empty child list, so only one level below the given
            // allocation is expanded; grandchildren never appear.
            childrenBeans.add(createAllocationBean(child, new ArrayList<Allocation>(), planCoreRequestCache));
        }

        // Resolves the item the allocation points at with the same cache, so the child beans and
        // this bean read from one cache.
        final PlanItemBean planItemBean = createPlanItemBean(allocation.getPlanItemId(), allocation.getPlanItemType(), planCoreRequestCache);

        // The commitment and seconds-per-day values come from the helper, and the allocated
        // seconds come from the allocation service, all with the shared cache; userRepository is
        // handed to the bean itself.
        return new AllocationBean(allocation,
                allocationCommitmentHelper.calculateCommitment(allocation, planCoreRequestCache),
                allocationCommitmentHelper.calculateSecondsPerDay(allocation, planCoreRequestCache),
                planItemBean,
                planApprovalMapper.toBean(allocation.getPlanApproval()),
                allocationService.getAllocatedSeconds(allocation, planCoreRequestCache),
                childrenBeans, userRepository);
    }

    /**
     * Must run before any populate method on this thread, because hasPermission reads the cache
     * back from the thread-local instead of taking it as an argument.
     */
    @Override
    public PlanItemBean createPlanItemBean(long planItemId, PlanItemType planItemType, PlanCoreRequestCache planCoreRequestCache) {
        // hasPermission reads this cache, so it must be set before any populate method runs.
        currentRequestCache.set(planCoreRequestCache);
        // Id and type are always set; every other field depends on the branch below and on
        // permission.
        final PlanItemBean.Builder builder = new PlanItemBean.Builder()
                .id(planItemId)
                .type(planItemType);

        // A type matched by none of these branches produces a bean with only id and type.
        if (PlanItemType.COMPONENT.equals(planItemType)) {
            populateBuilderOfTypeComponent(planItemId, builder);
        } else if (PlanItemType.SPRINT.equals(planItemType)) {
            // Sprints get just a name, with no project permission check. Ints.checkedCast throws
            // IllegalArgumentException when the id is outside the int range.
            builder.name(tempoJiraAgileService.getSprintName(Ints.checkedCast(planItemId)));
        } else if (PlanItemType.ISSUE.equals(planItemType) || PlanItemType.EPIC.equals(planItemType)) {
            populateBuilderOfTypeIssue(planItemId, builder);
        } else if (PlanItemType.PROJECT.equals(planItemType)) {
            populateBuilderOfTypeProject(planItemId, builder);
        } else if (PlanItemType.VERSION.equals(planItemType)) {
            populateBuilderOfTypeVersion(planItemId, builder);
        }
        return builder.build();
    }

    /**
     * Reads the colour from the project's configuration, looked up through the wrapper by project
     * id.
     */
    private String getProjectColor(long projectId) {
        ProjectConfig projectConfig = projectConfigServiceWrapper.getProjectConfig(projectId);
        return projectConfig.getProjectColor();
    }

    private void populateBuilderOfTypeVersion(long planItemId, PlanItemBean.Builder builder) {
        final ServiceOutcome<TempoProjectVersion> version = projectRepository.getVersion(planItemId);
        // A failed outcome and a valid outcome with no value are handled alike: log the error
        // messages and return, leaving the bean bare.
        if (!version.isValid() || version.get() == null) {
            log.warn("Version with ID " + planItemId + " could not be found: " + ErrorCollectionUtils.allErrorMessagesOf(version.getErrorCollection()));
            return;
        }
        // A version's project is loaded as an expanded project, unlike the component and issue
        // paths.
        final ServiceOutcome<ExpandedTempoProject> project = projectRepository.getExpandedProject(version.get().getProjectId());
        if (!project.isValid() || project.get() == null) {
            log.warn("Project with ID " + version.get().getProjectId() + " could not be found: " + ErrorCollectionUtils.allErrorMessagesOf(project.getErrorCollection()));
            return;
        }
        // Without browse permission, no version details are exposed, not even the name.
        if (hasPermission(project.get())) {
            builder.projectId(project.get().getId());
            builder.projectKey(project.get().getKey());
            builder.projectColor(getProjectColor(project.get().getId()));
            builder.avatarUris(projectAvatarService.getAvatarUrls(auth.getAuthenticatedUser(), project.get()));
            builder.description(version.get().getDescription());
            builder.name(version.get().getName());
            // The URL is relative. For project key ABC and version id 10100 it becomes
            // "browse/ABC/fixforversion/10100".
            builder.planItemUrl("browse/" + project.get().getKey() + "/fixforversion/" + version.get().getId());
        }
    }

    /**
     * The plan item id is itself the project id here.
     */
    private void populateBuilderOfTypeProject(long planItemId, PlanItemBean.Builder builder) {
        final ServiceOutcome<TempoProject> project = projectRepository.getProject(planItemId);

        if (!project.isValid() || project.get() == null) {
            log.warn("Project with ID " + planItemId + " could not be found: " + ErrorCollectionUtils.allErrorMessagesOf(project.getErrorCollection()));
            return;
        }

        if (hasPermission(project.get())) {
            builder.avatarUris(projectAvatarService.getAvatarUrls(auth.getAuthenticatedUser(), project.get()));
            builder.projectKey(project.get().getKey());
            builder.projectId(project.get().getId());
            builder.projectColor(getProjectColor(project.get().getId()));
            builder.description(project.get().getDescription());
            // For projects, key carries the project key; the version path leaves key unset.
            builder.key(project.get().getKey());
            builder.name(project.get().getName());
            builder.planItemUrl("browse/" + project.get().getKey());
        }
    }

    private void populateBuilderOfTypeIssue(long planItemId, PlanItemBean.Builder builder) {
        // Issues and epics share this path and are looked up by numeric id.
        final TempoIssue issue = issueRepository.getIssueObject(Long.valueOf(planItemId));
        // A missing issue returns silently, without the warning the other types log.
        if (issue == null) return;

        final ServiceOutcome<TempoProject> projectSO = projectRepository.getProject(issue.getProjectId());
        // A missing project and a denied permission both return silently, leaving only id and
        // type.
        if (!projectSO.isValid() || projectSO.get() == null || !hasPermission(projectSO.get())) return;

        TempoProject project = projectSO.get();
        // The name is set to the issue key. Avatar URLs are fetched with the project alone, not
        // the authenticated user as in the other branches.
        builder.projectKey(issue.getProjectKey())
                .projectId(issue.getProjectId())
                .projectColor(getProjectColor(project.getId()))
                .description(issue.getDescription())
                .iconUrl(issue.getIssueTypeUrl())
                .iconName(issue.getIssueType())
                .key(issue.getKey())
                .name(issue.getKey())
                .summary(issue.getSummary())
                .avatarUris(projectAvatarService.getAvatarUrls(project))
                .planItemUrl("browse/" + issue.getKey())
                .isResolved(issue.isResolved())
                .estimatedRemainingSeconds(issue.getEstimatedRemainingSeconds())
                .components(issue.getComponentIds())
                .versions(issue.getVersionIds())
                .accountKey(issue.getAccountKey())
                .parentKey(issue.getParentKey());

        // With both status name and colour present, the bean carries the colour too. With "In
        // Progress" and a blank colour, a name-only IssueStatusBean is used. A blank name means no
        // status at all.
        if (StringUtils.isNotBlank(issue.getStatus())) {
            final String statusName = issue.getStatus();
            final String statusColor = issue.getStatusCategoryColor();
            if (StringUtils.isNotBlank(statusName) && StringUtils.isNotBlank(statusColor)) {
                builder.issueStatus(new IssueStatusBean(statusName, statusColor));
            } else if (StringUtils.isNotBlank(statusName)) {
                builder.issueStatus(new IssueStatusBean(statusName));
            }
        }
    }

    /**
     * Loads the component, then its owning project, and fills fields only under browse permission
     * on that project.
     */
    private void populateBuilderOfTypeComponent(long planItemId, PlanItemBean.Builder builder) {
        final ServiceOutcome<TempoProjectComponent> component = projectRepository.getComponent(planItemId);
        if (!component.isValid() || component.get() == null) {
            log.warn("Component with ID " + planItemId + " could not be found: " + ErrorCollectionUtils.allErrorMessagesOf(component.getErrorCollection()));
            return;
        }
        final ServiceOutcome<TempoProject> project = projectRepository.getProject(component.get().getProjectId());
        if (!project.isValid() || project.get() == null) {
            log.warn("Project with ID " + component.get().getProjectId() + " could not be found: " + ErrorCollectionUtils.allErrorMessagesOf(project.getErrorCollection()));
            return;
        }
        if (hasPermission(project.get())) {
            // The URL is a relative issue search by component id; id 10200 gives
            // "issues/?jql=component=10200".
            builder.projectKey(project.get().getKey())
                    .projectId(project.get().getId())
                    .projectColor(getProjectColor(project.get().getId()))
                    .name(component.get().getName())
                    .description(component.get().getDescription())
                    .planItemUrl(String.format("issues/?jql=component=%d", component.get().getId()))
                    .avatarUris(projectAvatarService.getAvatarUrls(auth.getAuthenticatedUser(), project.get()));
        }
    }

    /**
     * The cache comes from the thread-local set in createPlanItemBean; calling this before that
     * set would dereference null. A null project counts as not permitted.
     */
    private boolean hasPermission(TempoProject project) {
        return project != null && contains(currentRequestCache.get().getProjectsWithBrowsePermissions(auth.getAuthenticatedUser(), permissionRepository), project);
    }

    /**
     * Matches by project id using equals, so the id types on both sides must agree for a match.
     */
    private boolean contains(Set<PermissionRepository.ProjectIdentifier> projectsPermissions, final TempoProject project) {
        return projectsPermissions.stream().anyMatch(x -> project.getId().equals(x.getId()));
    }
}
