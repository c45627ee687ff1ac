/*
 * Manages the approval record attached to a plan allocation: it creates, updates, resets and
 * deletes it, and notifies the people involved. Public entry points funnel into createApproval,
 * updateApproval or deleteApproval. Those check the global feature flag, the input and that the
 * allocation exists, then persist through PlanApprovalAOService. They then publish events
 * addressed separately to the reviewer and the requester. The acting user is never notified, and a
 * requester who is also the reviewer gets only the reviewer event. The class also lists which
 * active users hold PLAN_APPROVE permission and so can review a user's plans.
 */
package com.pridedor.jira.plan.core.approvals;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.global.configuration.services.GlobalConfigurationService;
import com.pridedor.core.permission.PermissionException;
import com.pridedor.jira.plan.core.ao.PlanApprovalAOService;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.api.PlannerPermissionService;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalCreateEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalDeleteEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalPlanChangeEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalPlanDeleteEvent;
import com.pridedor.jira.plan.core.approvals.events.PlanApprovalUpdateEvent;
import com.pridedor.jira.plan.core.approvals.events.Receiver;
import com.pridedor.jira.plan.core.approvals.events.ReceiverType;
import com.pridedor.jira.plan.core.util.Constants;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.member.TeamMembership;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanApprovalServiceImpl implements PlanApprovalService, PlanApprovalInternalService {
    private final PlanApprovalAOService planApprovalAOService;
    private final UserAuthenticationContext authContext;
    private final UserRepository userRepository;
    private final EventPublisher eventPublisher;
    private final GlobalConfigurationService configurationService;
    private final TeamPermissionResolver teamPermissionResolver;
    private final PlannerPermissionService plannerPermissionService;
    private final TeamService teamService;
    private static final Logger logger = Logger.getLogger(PlanApprovalServiceImpl.class);

    @Autowired
    public PlanApprovalServiceImpl(PlanApprovalAOService planApprovalAOService, TeamPermissionResolver teamPermissionResolver,
            UserAuthenticationContext authContext, UserRepository userRepository, EventPublisher eventPublisher,
            GlobalConfigurationService configurationService, PlannerPermissionService plannerPermissionService, TeamService teamService) {
        this.planApprovalAOService = planApprovalAOService;
        this.teamPermissionResolver = teamPermissionResolver;
        this.authContext = authContext;
        this.userRepository = userRepository;
        this.eventPublisher = eventPublisher;
        this.configurationService = configurationService;
        this.plannerPermissionService = plannerPermissionService;
        this.teamService = teamService;
    }

    @Override
    public PlanApproval createPlanApproval(PlanApprovalInputParams params) {
        // There is no allocation here, so the allocation-id cross-check in checkParams is skipped
        // and the create event carries a null allocation.
        return createApproval(params, null, false);
    }

    @Override
    public PlanApproval createPlanApprovalFromAllocation(Allocation allocation, boolean skipPrecondition) {
        if (allocation == null || allocation.getPlanApproval() == null) {
            throw new IllegalArgumentException("createPlanApproval received invalid allocation input.");
        }
        // The allocation's own id replaces whatever id the embedded params held, so the later id
        // match in checkParams cannot fail.
        PlanApprovalInputParams inputParams = allocation.getPlanApproval().getInputParams().withAllocationId(allocation.getId());
        return createApproval(inputParams, allocation, skipPrecondition);
    }

    private PlanApproval createApproval(PlanApprovalInputParams params, Allocation allocation, boolean skipPrecondition) {
        checkIfFeatureIsEnabled();
        checkParams(params, allocation);
        int allocationId = params.getAllocationId();
        checkAllocation(params.getAllocationId());
        // At most one approval may exist per allocation, so a second create for the same id is
        // rejected rather than overwritten.
        if (planApprovalAOService.doesPlanApprovalExistForAllocation(allocationId)) {
            logger.warn("Unable to create approval. Plan approval already exists. " + params);
            throw new IllegalArgumentException("PlanApproval already exists for allocation with id: " + allocationId);
        }
        // The requester is always the authenticated user and is never taken from the params.
        String userKey = authContext.getAuthenticatedUser().getKey();
        PlanApproval newPlanApproval = PlanApproval.Builder.aPlanApproval()
                .withAllocationId(allocationId)
                .withRequesterKey(userKey)
                .withReviewerKey(params.getReviewerKey())
                .withStatus(getStatusForCreate(params)).build();

        PlanApproval createdPlanApproval = planApprovalAOService.createApproval(newPlanApproval);
        // With skipPrecondition, an approval stored already APPROVED or REJECTED is created
        // silently. Every other case publishes a create event.
        if (skipPrecondition && (createdPlanApproval.getStatus() == PlanWorkflowStatus.APPROVED || createdPlanApproval.getStatus() == PlanWorkflowStatus.REJECTED)) {
            return createdPlanApproval;
        }
        PlanApprovalCreateEvent event = new PlanApprovalCreateEvent(createdPlanApproval, allocation);
        eventPublisher.publish(event);
        return createdPlanApproval;
    }

    @Override
    public void resetApprovalStatusIfNeeded(Allocation allocation) {
        int allocationId = allocation.getId();
        String currentUserKey = authContext.getAuthenticatedUser().getKey();
        PlanApproval planApproval = allocation.getPlanApproval();
        String requesterKey = planApproval.getRequesterKey();
        String reviewerKey = planApproval.getReviewerKey();

        boolean isReviewer = currentUserKey.equals(reviewerKey);
        if (!isReviewer) {
            planApprovalAOService.resetApprovalStatus(allocationId, currentUserKey);
        }
        if (isApprovalFeatureEnabled()) {
            if (!isReviewer) {
                PlanApprovalPlanChangeEvent toReviewer = new PlanApprovalPlanChangeEvent(planApproval, allocation,
                        toReviewer(reviewerKey));
                eventPublisher.publish(toReviewer);
            }
            // The requester is skipped when acting or when also the reviewer, since the reviewer
            // event already covers that person.
            if (!currentUserKey.equals(requesterKey) && !requesterKey.equals(reviewerKey)) {
                PlanApprovalPlanChangeEvent toRequester = new PlanApprovalPlanChangeEvent(planApproval, allocation,
                        toRequester(requesterKey));
                eventPublisher.publish(toRequester);
            }
        }
    }

    @Override
    public PlanApproval updatePlanApproval(PlanApprovalInputParams params, Allocation allocation) {
        // Unlike the create path, an allocation is mandatory here because updateApproval reads its
        // id and assignee.
        if (allocation == null) {
            logger.warn("Unable to update plan approval. Invalid allocation input.");
            throw new IllegalArgumentException("updatePlanApproval received invalid allocation input.");
        }
        return updateApproval(params, allocation);
    }

    @Override
    public PlanApproval updatePlanApprovalFromAllocation(Allocation allocation, String comment) {
        checkUpdatePlanApproval(allocation);

        // The comment travels inside the params only so it reaches the update events.
        PlanApprovalInputParams inputParams = allocation.getPlanApproval().getInputParams()
                .withAllocationId(allocation.getId()).withComment(comment);
        return updateApproval(inputParams, allocation);
    }

    private void checkUpdatePlanApproval(Allocation allocation) {
        if (allocation == null || allocation.getPlanApproval() == null) {
            throw new IllegalArgumentException("updatePlanApproval received invalid allocation input.");
        }
    }

    private PlanApproval updateApproval(PlanApprovalInputParams params, Allocation allocation) {
        checkIfFeatureIsEnabled();
        checkParams(params, allocation);
        // When no approval exists yet, this falls through to a plain create. That create uses a
        // null allocation, makes the current user the requester and ignores the comment.
        if (!planApprovalAOService.doesPlanApprovalExistForAllocation(params.getAllocationId())) {
            return createPlanApproval(params);
        }
        PlanApproval oldPlanApproval = planApprovalAOService.getPlanApproval(params.getAllocationId());
        TempoUser currentUser = authContext.getAuthenticatedUser();
        String currentUserKey = currentUser.getKey();
        boolean isSameReviewer = oldPlanApproval.getReviewerKey().equals(params.getReviewerKey());

        PlanWorkflowStatus status = getStatusForUpdate(allocation.getAssigneeKey(), params, oldPlanApproval);

        // Nothing is persisted and no event is sent when neither status nor reviewer changes.
        if (oldPlanApproval.getStatus() == status && isSameReviewer) {
            return oldPlanApproval;
        }
        // Keeping the reviewer keeps the original requester. Assigning a new reviewer makes the
        // current user the requester. Example: old REQUESTED, new APPROVED, same reviewer gives
        // latest action APPROVED. A reviewer change with the same status gives NO_STATUS_CHANGE.
        PlanApproval newPlanApproval = planApprovalAOService.updateApproval(PlanApproval.Builder.aPlanApproval()
                .withId(oldPlanApproval.getId())
                .withActorKey(currentUserKey)
                .withAllocationId(allocation.getId())
                .withRequesterKey(isSameReviewer ? oldPlanApproval.getRequesterKey() : currentUserKey).withReviewerKey(params.getReviewerKey()).withStatus(status)
                .withLatestAction(getAction(oldPlanApproval.getStatus(), status))
                .build());
        // The update event goes to the new reviewer and the previous requester. When the reviewer
        // was replaced, the old record's reviewer and requester also get a delete event.
        publishUpdateApprovalEvent(currentUserKey, newPlanApproval, allocation, oldPlanApproval.getRequesterKey(), params.getComment());
        if (!isSameReviewer) {
            publishDeleteApprovalEvent(currentUserKey, oldPlanApproval, allocation);
        }
        return newPlanApproval;
    }

    private void checkParams(PlanApprovalInputParams params, Allocation allocation) {
        if (params == null) {
            throw new IllegalArgumentException("Unable to update plan approval. PlanApproval input cannot be null.");
        }
        // The id cross-check runs only when an allocation is supplied. A null allocation passes
        // with just the existence check.
        if (allocation != null && params.getAllocationId() != allocation.getId()) {
            throw new IllegalArgumentException("Input parameters do not match, different allocationId between PlanApprovalInputParams and supplied Allocation.");
        }
        checkAllocation(params.getAllocationId());
    }

    private void checkIfFeatureIsEnabled() {
        if (!isApprovalFeatureEnabled()) {
            // The message is a translation key, not display text.
            throw new PermissionException("tempo-planning-api.approval.feature.disabled");
        }
    }

    @Override
    public void deletePlanApproval(int allocationId) {
        // Without an allocation, deleteApproval sends PlanApprovalDeleteEvent rather than the
        // plan-delete events.
        deleteApproval(allocationId, null);
    }

    @Override
    public void deletePlanApprovalFromAllocation(Allocation allocation) {
        deleteApproval(allocation.getId(), allocation);
    }

    private void deleteApproval(int allocationId, Allocation allocation) {
        PlanApproval deletedApproval = planApprovalAOService.getPlanApproval(allocationId);
        String currentUserKey = authContext.getAuthenticatedUser().getKey();
        // A missing approval is only logged, so deleting twice is harmless.
        if (deletedApproval == null) {
            logger.warn("Unable to delete approval. Approval doesn't exist.");
            return;
        }
        String requesterKey = deletedApproval.getRequesterKey();
        String reviewerKey = deletedApproval.getReviewerKey();
        // The record is removed before the flag check, so it is deleted even when the feature is
        // off. Only notifications depend on the flag.
        planApprovalAOService.deleteApproval(deletedApproval.getAllocationId(), currentUserKey);
        PlanWorkflowStatus status = deletedApproval.getStatus();
        // An already approved or rejected approval needs no further action, so its removal sends
        // no notification.
        if (!isApprovalFeatureEnabled() || status == PlanWorkflowStatus.APPROVED || status == PlanWorkflowStatus.REJECTED) {
            return;
        }
        // When the allocation is supplied, reviewer and requester get PlanApprovalPlanDeleteEvent,
        // using the same skip rules as the other notifications.
        if (allocation != null) {
            if (!currentUserKey.equals(reviewerKey)) {
                PlanApprovalPlanDeleteEvent toReviewer = new PlanApprovalPlanDeleteEvent(deletedApproval, allocation,
                        toReviewer(reviewerKey));
                eventPublisher.publish(toReviewer);
            }
            if (!currentUserKey.equals(requesterKey) && !requesterKey.equals(reviewerKey)) {
                PlanApprovalPlanDeleteEvent toRequester = new PlanApprovalPlanDeleteEvent(deletedApproval, allocation,
                        toRequester(requesterKey));
                eventPublisher.publish(toRequester);
            }
        } else {
            publishDeleteApprovalEvent(currentUserKey, deletedApproval, null);
        }
    }

    @Override
    public List<TempoUser> getPlanReviewersForUser(String userKey, LocalDateRange duration) {
        // Collects holders of PLAN_APPROVE over the user in the given period. Unknown keys still
        // resolve to a user object, and inactive users are dropped.
        return teamPermissionResolver.getUsersWithPermissionForUser(userKey, duration, TempoPermission.PLAN_APPROVE)
                .stream()
                .map(key -> userRepository.getUserByKeyEvenWhenUnknown(key))
                .filter(user -> user.isActive())
                .collect(Collectors.toList());
    }

    @Override
    public List<TempoUser> getPlanReviewersForUser(String userKey, int teamId, LocalDateRange duration) {
        // Returns an empty list unless the user belongs to that team during the period. The
        // permission lookup after that is per team and ignores the period.
        if (!isTeamMember(userKey, teamId, duration))
            return Lists.newArrayList();
        return getUsersWithPlanApprovePermission(teamId);
    }

    @Override
    public List<Allocation> getPlanAllocationsForReview(PlanApprovalSearchParams searchParams) {
        return planApprovalAOService.getPlanAllocationsForReviewer(authContext.getAuthenticatedUser().getKey(), searchParams);
    }

    private List<TempoUser> getUsersWithPlanApprovePermission(Integer teamId) {
        return teamPermissionResolver
                .findUsersWithPermissionForTeams(TempoPermission.PLAN_APPROVE, Sets.newHashSet(teamId))
                .stream()
                .map(key -> userRepository.getUserByKeyEvenWhenUnknown(key))
                .filter(user -> user.isActive())
                .collect(Collectors.toList());
    }

    private boolean isTeamMember(String userKey, int teamId, LocalDateRange duration) {
        return getUserTeamIds(userKey, duration).contains(teamId);
    }

    /**
     * Membership is looked up for the range with start inclusive and end exclusive. A failed
     * outcome yields an empty set, so isTeamMember returns false instead of throwing.
     */
    private Set<Integer> getUserTeamIds(String userKey, LocalDateRange duration) {
        TempoUser user = userRepository.getUserByKeyEvenWhenUnknown(userKey);

        ServiceOutcome<Map<Integer, Collection<TeamMembership>>> membershipsForUserInPeriodOutcome =
                teamService.getMembershipsForUserInPeriod(user, duration.getStartInclusive(), duration.getEndExclusive());

        if (!membershipsForUserInPeriodOutcome.isValid()) {
            return Sets.newHashSet();
        }

        return membershipsForUserInPeriodOutcome.get().keySet();
    }

    /**
     * Notifies the current reviewer unless they acted. The previous requester is notified unless
     * they acted or are now the reviewer.
     */
    private void publishUpdateApprovalEvent(String currentUserKey, PlanApproval approval, Allocation allocation, String oldRequester, String comment) {
        String reviewerKey = approval.getReviewerKey();
        if (!currentUserKey.equals(reviewerKey)) {
            PlanApprovalUpdateEvent toReviewer = new PlanApprovalUpdateEvent(approval, allocation,
                    toReviewer(reviewerKey), comment);
            eventPublisher.publish(toReviewer);
        }
        if (!currentUserKey.equals(oldRequester) && !oldRequester.equals(reviewerKey)) {
            PlanApprovalUpdateEvent toRequester = new PlanApprovalUpdateEvent(approval, allocation,
                    toRequester(oldRequester), comment);
            eventPublisher.publish(toRequester);
        }
    }

    private void publishDeleteApprovalEvent(String currentUserKey, PlanApproval approval, Allocation allocation) {
        String requesterKey = approval.getRequesterKey();
        String reviewerKey = approval.getReviewerKey();
        if (!currentUserKey.equals(reviewerKey)) {
            PlanApprovalDeleteEvent toReviewer = new PlanApprovalDeleteEvent(approval, allocation,
                    toReviewer(reviewerKey));
            eventPublisher.publish(toReviewer);
        }
        if (!currentUserKey.equals(requesterKey) && !requesterKey.equals(reviewerKey)) {
            PlanApprovalDeleteEvent toRequester = new PlanApprovalDeleteEvent(approval, allocation,
                    toRequester(requesterKey));
            eventPublisher.publish(toRequester);
        }
    }

    /**
     * CREATED maps to the default status, and NO_CHANGE keeps the old status. Any other change is
     * allowed when the raw status is unchanged, when leaving REJECTED for anything but APPROVED,
     * or when requesting REQUESTED. Otherwise the PLAN_APPROVE entry for the assignee must be
     * true. Example: old REQUESTED, requested APPROVED, entry false gives PermissionException. Old
     * REJECTED, requested APPROVED also needs the permission.
     */
    private PlanWorkflowStatus getStatusForUpdate(String assigneeKey, PlanApprovalInputParams params, PlanApproval oldApproval) {
        PlanWorkflowStatus status = params.getStatus() == PlanWorkflowStatus.CREATED ? Constants.DEFAULT_APPROVAL_STATUS : params.getStatus();
        if (params.getStatus() == PlanWorkflowStatus.NO_CHANGE) {
            return oldApproval.getStatus();
        } else if (oldApproval.getStatus() == params.getStatus()
                || (oldApproval.getStatus() == PlanWorkflowStatus.REJECTED && status != PlanWorkflowStatus.APPROVED)
                || params.getStatus() == PlanWorkflowStatus.REQUESTED ||
                plannerPermissionService.getUserPlanningPermissionsForMember(assigneeKey).get(TempoPermission.PLAN_APPROVE)) {
            return status;
        }
        throw new PermissionException("tempo-planning-api.approval.status.update.not.permitted");
    }

    private PlanWorkflowStatus getStatusForCreate(PlanApprovalInputParams params) {
        // CREATED and NO_CHANGE both map to the default status, and any other status is stored as
        // given. No permission check happens on this path.
        return PlanWorkflowStatus.CREATED == params.getStatus() || PlanWorkflowStatus.NO_CHANGE == params.getStatus() ? Constants.DEFAULT_APPROVAL_STATUS : params.getStatus();
    }


    private void checkAllocation(int allocationId) {
        if (!planApprovalAOService.doesAllocationExist(allocationId)) {
            logger.warn("Unable to update approval. Allocation does not exist, id: " + allocationId);
            throw new IllegalArgumentException("Allocation with id " + allocationId + " does not exist.");
        }
    }

    /**
     * Maps the transition to the recorded action. An unchanged status gives NO_STATUS_CHANGE, a
     * move to REQUESTED counts as REOPENED, and any other target status throws.
     */
    protected PlanApprovalAction getAction(PlanWorkflowStatus oldStatus, PlanWorkflowStatus newStatus) {
        if (oldStatus == newStatus){
            return PlanApprovalAction.NO_STATUS_CHANGE;
        } else if (newStatus == PlanWorkflowStatus.APPROVED) {
            return PlanApprovalAction.APPROVED;
        } else if (newStatus == PlanWorkflowStatus.REJECTED) {
            return PlanApprovalAction.REJECTED;
        } else if (newStatus == PlanWorkflowStatus.REQUESTED) {
            return PlanApprovalAction.REOPENED;
        } else {
            throw new IllegalArgumentException("Unrecognized status change for update.");
        }
    }

    /**
     * Wraps a user key with the role that decides how the event addresses them.
     */
    private static Receiver toRequester(String key) {
        return new Receiver(key, ReceiverType.REQUESTER);
    }

    private static Receiver toReviewer(String key) {
        return new Receiver(key, ReceiverType.REVIEWER);
    }

    /**
     * Read from the configuration service on every call, so a change to the setting is seen by the
     * next operation.
     */
    private boolean isApprovalFeatureEnabled(){
        return configurationService.isPlanApprovalEnabled();
    }


}
