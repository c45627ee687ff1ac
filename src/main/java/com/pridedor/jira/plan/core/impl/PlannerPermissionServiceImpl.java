/*
 * Decides whether a user may create or edit, approve and view plans, based on the PLAN_MANAGE,
 * PLAN_APPROVE and PLAN_VIEW permissions. validateCanPlan branches on the assignee type: team
 * allocations need team-level PLAN_MANAGE, while user allocations need an existing assignee who
 * can browse the plan item's project (sprints excepted), then pass at once when planned on and
 * created by the acting user, or else go through a scope check. Validation methods report through
 * an ErrorCollection that is empty when the action is allowed, using FORBIDDEN or
 * VALIDATION_FAILED reasons. The query methods work for the logged-in user and resolve member
 * permissions through TeamPermissionResolver on each call.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.permission.api.TempoPermissionManager;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlannerPermissionService;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.util.PlanItemHelper;
import com.pridedor.pgp.EffectiveUserPermissions;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.pgp.UserMemberPermissions;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.TeamService;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class PlannerPermissionServiceImpl implements PlannerPermissionService {

	private final TeamService teamService;
	private final ProjectRepository projectRepository;
	private final TempoPermissionManager tempoPermissionManager;
	private final I18nResources i18nResources;
	private final TeamPermissionResolver teamPermissionResolver;
	private final UserAuthenticationContext authenticationContext;
	private final UserRepository userRepository;
	private final PlanItemHelper planItemHelper;

	@Autowired
	public PlannerPermissionServiceImpl(TeamService teamService,
			ProjectRepository projectRepository,
			TempoPermissionManager tempoPermissionManager,
			I18nResources i18nResources,
			TeamPermissionResolver teamPermissionResolver,
			UserAuthenticationContext authenticationContext,
			UserRepository userRepository,
			PlanItemHelper planItemHelper) {
		this.teamService = teamService;
		this.projectRepository = projectRepository;
		this.tempoPermissionManager = tempoPermissionManager;
		this.teamPermissionResolver = teamPermissionResolver;
		this.i18nResources = i18nResources;
		this.authenticationContext = authenticationContext;
		this.userRepository = userRepository;
		this.planItemHelper = planItemHelper;
	}

	@Override
	public ErrorCollection validateCanPlan(Allocation allocation, TempoUser user) {
		// Only this null check throws; every other outcome of the method is returned as errors.
		if (allocation == null) {
			throw new IllegalArgumentException("Allocation cannot be null.");
		}
		if (AssigneeType.TEAM.equals(allocation.getAssigneeType())) {
			// For team assignees the key is parsed as a team id, so a non-numeric key throws
			// NumberFormatException.
			return validateForTeamAssignee(user, Integer.valueOf(allocation.getAssigneeKey()));
		}

		// Any assignee type other than TEAM is treated as a user key.
		TempoUser assignee = userRepository.getUserByKey(allocation.getAssigneeKey());
		if (assignee == null) {
			return userNotFoundError();
		}

		// no need to check project permission for sprint allocations
		if (allocation.getPlanItemType() != PlanItemType.SPRINT) {
			TempoProject project = resolveProject(allocation);
			// When the plan item has no resolvable project, the browse check is skipped; the check
			// is on the assignee, not on the acting user.
			if (project != null && !canPlanOnProject(project, assignee)) {
				return browseProjectError(project.getKey());
			}
		}

		// Both conditions are needed for the shortcut; an allocation planned on the user but
		// created by someone else still goes through the scope check.
		if (allocation.isPlannedOn(user) && allocation.isCreatedBy(user)) {
			return new SimpleErrorCollection();
		}

		return validatePlanPermission(user, allocation);
	}

	private ErrorCollection userNotFoundError() {
		ErrorCollection errors = new SimpleErrorCollection();
		errors.addError("USER_NOT_FOUND",
				i18nResources.getText("tempo-planning-api.plan.permission.assignee.not.found"),
				ErrorCollection.Reason.VALIDATION_FAILED);
		return errors;
	}

	private ErrorCollection browseProjectError(String projectKey) {
		ErrorCollection errors = new SimpleErrorCollection();
		errors.addError("NO_BROWSE_PROJECT_PERMISSION",
				i18nResources.getText("tempo-planning-api.plan.permission.assignee.needs.browse.project.permission", projectKey),
				ErrorCollection.Reason.FORBIDDEN);

		return errors;
	}

	@Override
	public ErrorCollection validateCanApprovePlan(Allocation allocation, TempoUser userThatIsApproving) {
		ErrorCollection errors = new SimpleErrorCollection();
		// User assignees are checked for PLAN_APPROVE within the allocation's date range; team
		// assignees use team-level permission without a date range; any other assignee type
		// returns no errors.
		if (AssigneeType.USER.equals(allocation.getAssigneeType())) {
			UserMemberPermissions userPermissionsForMembers = teamPermissionResolver.getUserPermissionsForMembers(userThatIsApproving);
			if (!userPermissionsForMembers.hasPermissionForUser(allocation.getAssigneeKey(), TempoPermission.PLAN_APPROVE, allocation.getDateRange())) {
				errors.addError("PLAN_APPROVE_PERMISSION",
						i18nResources.getText("tempo-planning-api.approval.status.update.not.permitted"),
						ErrorCollection.Reason.FORBIDDEN);
			}
		} else if (AssigneeType.TEAM.equals(allocation.getAssigneeType())) {
			int teamId = Integer.parseInt(allocation.getAssigneeKey());
			EffectiveUserPermissions permissions = teamPermissionResolver.getTeamIdsWithPermission(userThatIsApproving);
			if (!permissions.hasPermissions(teamId, TempoPermission.PLAN_APPROVE)) {
				ServiceOutcome<Team> teamServiceOutcome = teamService.getTeam(teamId);
				// The team name fills the message; it is empty when the team lookup fails.
				String teamName = teamServiceOutcome.isValid() ? teamServiceOutcome.get().getName() : "";

				errors.addError("PLAN_APPROVE_PERMISSION",
						i18nResources.getText("tempo-planning-api.approval.status.update.not.permitted", teamName),
						ErrorCollection.Reason.FORBIDDEN);
			}
		}

		return errors;
	}

	private ErrorCollection validatePlanPermission(TempoUser user, Allocation allocation) {
		ErrorCollection errors = new SimpleErrorCollection();
		ScopeType scopeType = allocation.getScopeType();
		long scopeId = allocation.getScopeId();

		if (ScopeType.PROJECT.equals(scopeType)) {
			// Project scope checks that the project exists, then applies the member-based
			// PLAN_MANAGE check.
			ErrorCollection projectErrors = validateForProjectScope(scopeId);
			// A missing project stops here, before any permission check.
			if (projectErrors.hasAnyErrors()) {
				return projectErrors;
			}
			// Once the project exists, the same member PLAN_MANAGE check as the other scopes
			// applies; the scope id plays no further part.
			return validateForScopeNone(user, allocation);
		}

		// NONE, FOLIO and TEAM scopes share one check; any other scope, including null, falls
		// through to PLAN_SCOPE_INVALID.
		if (ScopeType.NONE.equals(scopeType) || ScopeType.FOLIO.equals(scopeType) || ScopeType.TEAM.equals(scopeType)) {
			return validateForScopeNone(user, allocation);
		}

		errors.addError("PLAN_SCOPE_INVALID",
				i18nResources.getText("tempo-planning-api.plan.permission.scope.invalid"),
				ErrorCollection.Reason.VALIDATION_FAILED);

		return errors;
	}

	@Override
	public Map<TempoPermission, Boolean> getUserPlanningPermissionsForMember(String memberKey) {
		// Anonymous callers get an empty mutable map; signed-in callers get an immutable map with
		// exactly two entries.
		TempoUser loggedInUser = authenticationContext.findAuthenticatedUser().orNull();
		if (loggedInUser == null) {
			//anon
			return Maps.newHashMap();
		}
		UserMemberPermissions userPermissionsForMembers = teamPermissionResolver.getUserPermissionsForMembers(loggedInUser);

		// Uses the overload without a date range, unlike the checks in the validation methods.
		boolean hasPlanManage = userPermissionsForMembers.hasPermissionForUser(memberKey, TempoPermission.PLAN_MANAGE);
		boolean hasPlanApprove = userPermissionsForMembers.hasPermissionForUser(memberKey, TempoPermission.PLAN_APPROVE);

		return ImmutableMap.of(TempoPermission.PLAN_MANAGE, hasPlanManage,
				TempoPermission.PLAN_APPROVE, hasPlanApprove);
	}

	@Override
	public boolean hasViewPlanPermissionForUser(String memberKey, LocalDateRange dateRange) {
		TempoUser loggedInUser = authenticationContext.getAuthenticatedUser();
		if (Objects.equals(memberKey, loggedInUser.getKey())) {
			//user can always see own planner.
			return true;
		}

		UserMemberPermissions userPermissionsForMembers = teamPermissionResolver.getUserPermissionsForMembers(loggedInUser);
		// PLAN_VIEW is checked only for the given date range.
		return userPermissionsForMembers.hasPermissionForUser(memberKey, TempoPermission.PLAN_VIEW, dateRange);
	}

	private boolean canPlanOnProject(TempoProject project, TempoUser user) {
		// Uses Jira's Browse Projects permission for the given user on that project.
		return tempoPermissionManager.hasUserProjectPermission(ProjectPermissions.BROWSE_PROJECTS.permissionKey(), project, user);
	}

	private TempoProject resolveProject(Allocation allocation) {
		return planItemHelper.getProject(allocation.getPlanItemId(), allocation.getPlanItemType());
	}


	private ErrorCollection validateForTeamAssignee(TempoUser user, int teamId) {
		ErrorCollection errors = new SimpleErrorCollection();
		ServiceOutcome<Team> team = teamService.getTeam(teamId);
		if (!team.isValid()) {
			// The team service's own errors are returned unchanged, so a missing team is not
			// reported as a permission problem.
			return team.getErrorCollection();
		}

		// Team-level PLAN_MANAGE is checked without a date range; the message names the team.
		if (!teamPermissionResolver.hasUserTeamPermission(user, teamId, TempoPermission.PLAN_MANAGE)) {
			errors.addError("PLAN_PERMISSION",
					i18nResources.getText("tempo-planning-api.plan.permission.invalid.team.permission", team.get().getName()),
					ErrorCollection.Reason.FORBIDDEN);
		}

		return errors;
	}

	private ErrorCollection validateForProjectScope(long projectId) {
		ErrorCollection errors = new SimpleErrorCollection();
		ServiceOutcome<TempoProject> projectResult = projectRepository.getProject(projectId);
		if (!projectResult.isValid()) {
			// The scope id is looked up as a project id, and lookup errors are copied into the
			// result.
			errors.addErrorCollection(projectResult.getErrorCollection());
		}

		return errors;
	}

	private ErrorCollection validateForScopeNone(TempoUser user, Allocation allocation) {
		ErrorCollection errors = new SimpleErrorCollection();

		// Member permissions of the acting user are resolved afresh and checked for PLAN_MANAGE
		// over the allocation's date range.
		if (!teamPermissionResolver.getUserPermissionsForMembers(user)
				.hasPermissionForUser(allocation.getAssigneeKey(), TempoPermission.PLAN_MANAGE, allocation.getDateRange())) {

			String messageKey;
			// Failures on the acting user's own allocation get the message about plans created by
			// others; every other assignee gets the generic user error.
			if (Objects.equals(allocation.getAssigneeKey(), user.getKey())) {
				messageKey = "tempo-planning-api.plan.permission.error.edit.plans.created.by.others";
			} else {
				messageKey = "tempo-planning-api.plan.permission.user.error";
			}
			errors.addError("USER_PLAN_PERMISSION", i18nResources.getText(messageKey), ErrorCollection.Reason.FORBIDDEN);
		}

		return errors;
	}

	@Override
	public Set<String> getMembersWhereCurrentUserHasPlanView(Set<String> assigneeKeys, LocalDateRange dateRange) {
		TempoUser loggedInUser = authenticationContext.getAuthenticatedUser();
		// Copied into a mutable set because the following lines add to it and narrow it.
		Set<String> memberKeys = Sets.newHashSet(teamPermissionResolver.getUserPermissionsForMembers(loggedInUser)
				.getMemberKeysCoveredByPermission(TempoPermission.PLAN_VIEW, dateRange));

		//user can always view own allocations
		memberKeys.add(loggedInUser.getKey());
		//only return users who are also requested.
		memberKeys.retainAll(assigneeKeys);
		// Example: covered members {A, B}, logged-in user S and requested {B, S, C} give {B, S}; C
		// is dropped for lack of permission and A because it was not requested.
		return memberKeys;
	}
}
