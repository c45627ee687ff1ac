/*
 * Creates, updates, splits, deletes and queries planner allocations, and keeps their plan
 * approvals, permission checks and change events in step with the stored rows. Writes go through
 * aoAllocationService, then planApprovalService handles the attached approval and eventPublisher
 * announces the change. Reads expand recurring allocations into dated series children through
 * recurrenceService. For team allocations they also derive reflected per-member allocations,
 * splitting the team period wherever a member's reflectionService contribution changes. Returned
 * sets pass through filteredOk, which drops what the current user may not view. Seconds come from
 * secondsPerDay times days, or from commitment times schedule seconds.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.search.constants.SystemSearchConstants;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.issues.api.IssueIdsSearcher;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.userschedule.api.UserScheduleManager;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.service.planallocation.FolioPlanAllocationHelper;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationDtoBuilder;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.Assignee;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanCollaborators;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.api.PlannerPermissionService;
import com.pridedor.jira.plan.core.api.PlanningFieldManager;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.api.RecurrenceService;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.jira.plan.core.approvals.PlanApprovalInternalService;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.service.ReflectionService;
import com.pridedor.jira.plan.core.service.TeamMembersContribution;
import com.pridedor.jira.plan.core.util.comparators.AllocationComparator;
import com.pridedor.jira.plan.core.util.comparators.PlanApprovalComparator;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.planner.api.event.AllocationCreatedEvent;
import com.pridedor.planner.api.event.AllocationDeletedEvent;
import com.pridedor.planner.api.event.AllocationUpdatedEvent;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.ServiceException;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.member.TeamMembership;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Both constructors below are non-required autowired candidates, so Spring picks the one with the
 * most dependencies it can satisfy; the folio helper and issue searcher exist only when the longer
 * one wins.
 */
@Component
public class AllocationServiceImpl implements AllocationService {

    /**
     * Persistence layer for allocation rows; create and update re-read through it so callers get
     * the stored state rather than the builder's view.
     */
    private final AOAllocationService aoAllocationService;

    /**
     * Owns the approval attached to an allocation; approval writes happen after the allocation
     * write so they can use the stored allocation's id.
     */
    private final PlanApprovalInternalService planApprovalService;

    private final PlanningFieldManager planningFieldManager;

    private final RecurrenceService recurrenceService;

    /**
     * Supplies team memberships and per-day member contributions, and adjusts those contributions
     * by members' own allocations before reflections are built.
     */
    private final ReflectionService reflectionService;

    private final UserRepository userRepository;

    private final UserAuthenticationContext auth;

    /**
     * Runs JQL searches for issue ids for project, component, version and saved-filter lookups;
     * only the longer constructor sets it.
     */
    private final IssueIdsSearcher issueIdsSearcher;

    private final PlannerPermissionService plannerPermissionService;

    private final UserScheduleManager userScheduleManager;

    /**
     * Supplies folio seconds per day, folio seconds over a date range and folio edit rights; only
     * the longer constructor sets it, and every use sits behind a FOLIO scope check.
     */
    private final FolioPlanAllocationHelper folioPlanAllocationHelper;

    private final I18nResources i18nResources;

    private final EventPublisher eventPublisher;

    /**
     * Gives the team ids on which the current user holds PLAN_VIEW; filteredOk reads it once per
     * call and checks every team allocation against it.
     */
    private final TeamPermissionResolver teamPermissionResolver;

    /**
     * Full wiring, including JQL issue search and folio support.
     */
    @Autowired(required = false)
    public AllocationServiceImpl(AOAllocationService aoAllocationService,
        PlanApprovalInternalService planApprovalService,
        RecurrenceService recurrenceService,
        ReflectionService reflectionService,
        UserAuthenticationContext auth,
        IssueIdsSearcher issueIdsSearcher,
        PlanningFieldManager planningFieldManager,
        UserRepository userRepository,
        PlannerPermissionService plannerPermissionService,
        UserScheduleManager userScheduleManager,
        FolioPlanAllocationHelper folioPlanAllocationHelper,
        I18nResources i18nResources,
        EventPublisher eventPublisher,
        TeamPermissionResolver teamPermissionResolver) {
        this.aoAllocationService = aoAllocationService;
        this.planApprovalService = planApprovalService;
        this.planningFieldManager = planningFieldManager;
        this.recurrenceService = recurrenceService;
        this.reflectionService = reflectionService;
        this.userRepository = userRepository;
        this.auth = auth;
        this.plannerPermissionService = plannerPermissionService;
        this.userScheduleManager = userScheduleManager;
        this.folioPlanAllocationHelper = folioPlanAllocationHelper;
        this.i18nResources = i18nResources;
        this.eventPublisher = eventPublisher;
        this.teamPermissionResolver = teamPermissionResolver;
        this.issueIdsSearcher = issueIdsSearcher;
    }

    /**
     * Reduced wiring without issue search or folio support, for environments where those beans are
     * absent.
     */
    @Autowired(required = false)
    public AllocationServiceImpl(AOAllocationService aoAllocationService,
        PlanApprovalInternalService planApprovalService,
        RecurrenceService recurrenceService,
        ReflectionService reflectionService,
        UserAuthenticationContext auth,
        PlanningFieldManager planningFieldManager,
        UserRepository userRepository,
        PlannerPermissionService plannerPermissionService,
        UserScheduleManager userScheduleManager,
        I18nResources i18nResources,
        EventPublisher eventPublisher,
        TeamPermissionResolver teamPermissionResolver) {
        this.aoAllocationService = aoAllocationService;
        this.planApprovalService = planApprovalService;
        this.planningFieldManager = planningFieldManager;
        this.recurrenceService = recurrenceService;
        this.reflectionService = reflectionService;
        this.userRepository = userRepository;
        this.auth = auth;
        this.plannerPermissionService = plannerPermissionService;
        this.userScheduleManager = userScheduleManager;
        this.i18nResources = i18nResources;
        this.eventPublisher = eventPublisher;
        this.teamPermissionResolver = teamPermissionResolver;


        // Both stay null here, so project, component, version and filter lookups and all
        // FOLIO-scoped paths rely on the longer constructor having been chosen.
        this.issueIdsSearcher = null;
        this.folioPlanAllocationHelper = null;
    }

    /**
     * Cuts a team allocation's period into runs of equal per-day value from capacityMap and maps
     * each run, as an end-exclusive interval, to its value. Example: values 50, 50, 100 on days 1
     * to 3 and an interval from day 1 to day 4 give [day 1, day 3) → 50 and [day 3, day 4) → 100.
     */
    protected Map<Interval, Double> splitInterval(Interval interval, Map<LocalDate, Double> capacityMap) {
        Map<Interval, Double> intervals = Maps.newHashMap();
        // Only the span covered by the map's keys is split; a null trim means no overlap, and the
        // empty map is returned.
        Interval trimmedInterval = trimIntervalToDates(interval, Lists.<LocalDate>newArrayList(capacityMap.keySet()));
        if (trimmedInterval != null) {
            LocalDate start = trimmedInterval.getStart().toLocalDate();
            LocalDate end = trimmedInterval.getEnd().toLocalDate();
            // A start day missing from the map counts as 0.0 for the first run.
            double startCommitment = capacityMap.getOrDefault(start, 0.0);
            double currentCommitment = startCommitment;
            // The end day is visited only to flush the last run; the produced intervals still stop
            // at its start of day, so it is not counted.
            for (LocalDate i = start; i.isBefore(end) || i.equals(end); i = i.plusDays(1)) {
                // Days absent from the map carry the previous day's value forward, so gaps between
                // keys do not start new runs.
                if (capacityMap.containsKey(i)) {
                    currentCommitment = capacityMap.get(i);
                }
                // A run closes on a value change or on the end day; the closed run [start, i)
                // keeps the run's own starting value, and the next run begins on day i with the
                // new value.
                if (startCommitment != currentCommitment || i.equals(end)) {
                    intervals.put(new Interval(start.toDateTimeAtStartOfDay(), i.toDateTimeAtStartOfDay()), startCommitment);
                    start = i;
                    startCommitment = currentCommitment;
                }
            }
            return intervals;
        }
        return intervals;
    }

    protected Interval trimIntervalToDates(Interval interval, List<LocalDate> dates) {
        if (dates.isEmpty()){
            return null;
        }
        // Sorts the given list in place; splitInterval passes a fresh copy of the key set, so the
        // caller's map is left untouched.
        Collections.sort(dates);
        LocalDate min = dates.get(0);
        // One day is added so the last listed day is covered in full: keys for days 1 to 3 give
        // the span [day 1 start, day 4 start).
        LocalDate max = dates.get(dates.size() - 1).plusDays(1);
        DateTime minDate = min.toDateTimeAtStartOfDay();
        DateTime maxDate = max.toDateTimeAtStartOfDay();
        Interval maxInterval = new Interval(minDate, maxDate);
        // Joda's overlap yields null when the spans do not overlap, which splitInterval treats as
        // nothing to split.
        return maxInterval.overlap(interval);
    }



    /**
     * Only a null argument comes back as an error outcome; validation and permission failures
     * inside create are thrown as ServiceException instead.
     */
    @Override
    public ServiceOutcome<Allocation> createAllocation(Allocation allocation) {
        if (allocation == null){
            return getErrorServiceOutcome("allocation", "tempo-planning-api.allocation.null");
        }
        return ServiceOutcomeImpl.ok(create(allocation, false));
    }

    /**
     * Same as createAllocation except that approval creation is told to skip its precondition.
     */
    @Override
    public ServiceOutcome<Allocation> createAllocationWithFixedApproval(Allocation allocation) {
        if (allocation == null) {
            return getErrorServiceOutcome("allocation", "tempo-planning-api.allocation.null");
        }
        return ServiceOutcomeImpl.ok(create(allocation, true));
    }

    /**
     * {@link #createAllocationWithFixedApproval(Allocation)} is used internally by the service to split an allocation,
     * where an approved/rejected plan is split into requested status.
     *
     * @param allocation to create.
     */
    private Allocation create(Allocation allocation, boolean skipPrecondition) {
        // The order matters: plan permission first, then folio seconds, validation, approve
        // permission, the insert, the created event, the approval row, and finally a re-read. The
        // re-read makes the returned allocation include the approval that was stored after the
        // insert.
        TempoUser loggedInUser = auth.getAuthenticatedUser();

        Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder()
                .allocation(allocation)
                .createdBy(loggedInUser.getKey())
                .updatedBy(loggedInUser.getKey());
        // Permission is checked on the unvalidated allocation before anything else, so a user
        // without plan rights gets a permission failure rather than validation messages.
        throwIfNoPlanPermission(builder.buildWithNoValidation(), loggedInUser);

        // Folio seconds per day are derived before validation here, so the validator sees the
        // derived value; update derives them only after validation.
        if (ScopeType.FOLIO.equals(allocation.getScopeType())) {
            builder.secondsPerDay(folioPlanAllocationHelper.getFolioAllocatedSecondsPerDay(allocation));
        }

        if (!builder.isValid()) {
            throw new ServiceException(builder.validate(i18nResources));
        }

        // check plan approval permission
        if (isApprovedOrRejected(allocation)) {
            // Creating an allocation that is already APPROVED or REJECTED needs approve rights on
            // top of plan rights; a REQUESTED or absent approval needs only plan rights.
            ServiceException.check(plannerPermissionService.validateCanApprovePlan(builder.buildWithNoValidation(), loggedInUser));
        }

        Allocation createdAllocation = aoAllocationService.createAllocation(builder);
        // The event is built from the inserted allocation, so listeners see the stored row before
        // any approval has been attached.
        eventPublisher.publish(new AllocationCreatedEvent(AllocationDtoBuilder.from(createdAllocation)));

        // The approval is created only after the insert because it is linked through
        // createdAllocation's id; skipPrecondition is passed through unchanged.
        if (allocation.getPlanApproval() != null) {
            Allocation newAllocation = new Allocation.AllocationBuilder()
                    .allocation(createdAllocation)
                    .planApproval(allocation.getPlanApproval())
                    .build();

            planApprovalService.createPlanApprovalFromAllocation(newAllocation, skipPrecondition);
        }

        // re-fetch created allocation
        return aoAllocationService.getAllocation(createdAllocation.getId());
    }

    /**
     * Runs the full update with approval handling and no comment.
     */
    @Override
    public ServiceOutcome<Allocation> updateAllocation(Allocation allocation) {
        if (allocation == null) {
            return getErrorServiceOutcome("allocation", "tempo-planning-api.allocation.null");
        }
        return ServiceOutcomeImpl.ok(update(allocation, false, null));
    }

    /**
     * As updateAllocation, but the comment travels with the approval update when that branch runs.
     */
    @Override
    public ServiceOutcome<Allocation> updateAllocationWithComment(Allocation allocation, String comment) {
        if (allocation == null) {
            return getErrorServiceOutcome("allocation", "tempo-planning-api.allocation.null");
        }
        return ServiceOutcomeImpl.ok(update(allocation, false, comment));
    }

    /**
     * Skips the whole approval branch of update, leaving the stored approval exactly as it was.
     */
    @Override
    public ServiceOutcome<Allocation> updateAllocationWithFixedApproval(Allocation allocation) {
        if (allocation == null) {
            return getErrorServiceOutcome("allocation", "tempo-planning-api.allocation.null");
        }
        return ServiceOutcomeImpl.ok(update(allocation, true, null));
    }

    /**
     * {@link #updateAllocationWithFixedApproval(Allocation)} keeps the approval state of the plan unchanged.
     *
     * @param allocation to update.
     */
    private Allocation update(Allocation allocation, boolean shouldKeepApprovalState, String comment) {
        // Merges the given allocation over the stored one, writes it only when the plan differs,
        // then reconciles the approval unless told to keep it. The stored copy is read through the
        // public getAllocation, so it is also filtered for view permission.
        TempoUser loggedInUser = auth.getAuthenticatedUser();

        ServiceOutcome<Allocation> allocationOutcome = getAllocation(allocation.getId());

        // A missing row or one the user cannot view turns into a ServiceException here, before any
        // change is attempted.
        ServiceException.check(allocationOutcome);

        Allocation oldAllocation = allocationOutcome.get();

        // createdBy is copied from the stored row so an update cannot change the original creator;
        // updatedBy becomes the current user.
        Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder()
                .allocation(allocation)
                .createdBy(oldAllocation.getCreatedBy())
                .updatedBy(loggedInUser.getKey());

        // Validation runs before folio seconds are derived, so a FOLIO allocation is validated
        // with the seconds per day the caller supplied.
        if (!builder.isValid()) {
            throw new ServiceException(builder.validate(i18nResources));
        } else if (ScopeType.FOLIO.equals(allocation.getScopeType())) {
            builder.secondsPerDay(folioPlanAllocationHelper.getFolioAllocatedSecondsPerDay(allocation));
        }

        // Starts as the stored row so that, when nothing in the plan changed, the approval step,
        // the event and the re-read all work from the existing data without a write.
        Allocation updatedAllocation = oldAllocation;

        //only if the plan /reflections details are changed we need to update
        if (!AllocationComparator.arePlansExactlyTheSame(allocation, oldAllocation)) {

            //check if user has access to the original plan
            throwIfNoPlanPermission(oldAllocation, loggedInUser);

            //and the new plan
            throwIfNoPlanPermission(builder.buildWithNoValidation(), loggedInUser);

            //A plan with seconds per day is not switched to commitment.
            if (oldAllocation.getSecondsPerDay() != null && allocation.getSecondsPerDay() == null) {
                // A stored allocation with seconds per day that arrives without them is returned
                // unchanged: no write, no approval handling and no updated event.
                return updatedAllocation;
            }

            //Allocation Update Start
            updatedAllocation = aoAllocationService.updateAllocation(builder);

            //End Allocation Update

        }

        //Plan approval update Start
        PlanApproval approval = allocation.getPlanApproval();

        // Equal approvals are swapped for the stored object, so the approval service works with
        // the stored approval's fields rather than the caller's copy.
        if(PlanApprovalComparator.arePlanApprovalsTheSame(approval, oldAllocation.getPlanApproval())) {
            approval = oldAllocation.getPlanApproval();
        }

        // Pairs the possibly updated plan with the chosen approval; each branch below compares
        // this pairing against the stored allocation.
        Allocation approvalAllocation = new Allocation.AllocationBuilder().allocation(updatedAllocation).planApproval(approval).build();


        // Branch precedence: removal beats a status reset, and a reset beats a full approval
        // update. Example: a user plan moved into a different team scope loses its approval even
        // if only the plan changed.
        if (!shouldKeepApprovalState) {
            if (shouldRemoveApproval(approvalAllocation, oldAllocation)) {
                planApprovalService.deletePlanApproval(oldAllocation.getId());
            } else if (isOnlyChangingPlan(approvalAllocation, oldAllocation)) {
                planApprovalService.resetApprovalStatusIfNeeded(approvalAllocation);
            } else {
                // Approve rights are checked only when the stored allocation already had an
                // approval and its status differs from the requested one.
                if (oldAllocation.getPlanApproval() != null && !PlanApprovalComparator.isStatusTheSame(approvalAllocation.getPlanApproval(), oldAllocation.getPlanApproval())) {
                    ServiceException.check(plannerPermissionService.validateCanApprovePlan(allocation, loggedInUser));
                }

                // The optional comment is passed on only in this branch; the delete and reset
                // branches do not receive it.
                planApprovalService.updatePlanApprovalFromAllocation(approvalAllocation, comment);

            }
        }
        //End plan approval update

        //return the result
        Allocation returnValue = aoAllocationService.getAllocation(updatedAllocation.getId());

        // The event is built from updatedAllocation, the written result or the stored row when
        // nothing changed, while the caller receives the freshly re-read allocation that includes
        // approval changes.
        eventPublisher.publish(new AllocationUpdatedEvent(AllocationDtoBuilder.from(updatedAllocation)));

        return returnValue;
    }

    /**
     * Approvals are kept only for user-assigned plans that are not entering a new team scope.
     * Example: a user plan moved from scope NONE to a TEAM scope returns true, as does a
     * team-assigned plan or a plan sent without an approval.
     */
    static boolean shouldRemoveApproval(Allocation newAllocation, Allocation oldAllocation) {
        return newAllocation.getPlanApproval() == null
            || newAllocation.getAssigneeType() != AssigneeType.USER
            || isSettingPlanToNewTeamScope(newAllocation, oldAllocation);
    }

    /**
     * True when the new scope is TEAM and the old one either was not TEAM or pointed at a
     * different scope id.
     */
    private static boolean isSettingPlanToNewTeamScope(Allocation newAllocation, Allocation oldAllocation) {
        return newAllocation.getScopeType() == ScopeType.TEAM
            && (oldAllocation.getScopeType() != ScopeType.TEAM
            || oldAllocation.getScopeId() != newAllocation.getScopeId());
    }

    /**
     * True when plan fields differ but the approval is the same, which the update path answers
     * with a status reset rather than an approval edit.
     */
    static boolean isOnlyChangingPlan(Allocation first, Allocation second) {
        return !AllocationComparator.arePlansTheSame(first, second) && PlanApprovalComparator.arePlanApprovalsTheSame(first.getPlanApproval(), second.getPlanApproval());
    }

    /**
     * Null-safe: a null allocation or one without an approval counts as neither approved nor
     * rejected.
     */
    boolean isApprovedOrRejected(Allocation allocation) {
        if (allocation != null && allocation.getPlanApproval() != null) {
            PlanWorkflowStatus status = allocation.getPlanApproval().getStatus();
            return status == PlanWorkflowStatus.APPROVED || status == PlanWorkflowStatus.REJECTED;
        }
        return false;
    }

    /**
     * Deletes one allocation together with its approval and iteration value, and announces the
     * deletion.
     */
    @Override
    public ServiceOutcome<Boolean> deleteAllocation(int allocationId) {
        Allocation deleteAllocation = aoAllocationService.getAllocation(allocationId);

        // A missing id yields a NOT_FOUND outcome carrying false, while a permission failure
        // further down is thrown instead.
        if (deleteAllocation == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addError("allocation", i18nResources.getText("tempo-planning-api.allocation.not.found"), ErrorCollection.Reason.NOT_FOUND);
            return ServiceOutcomeImpl.from(errors, false);
        }

        TempoUser loggedInUser = auth.getAuthenticatedUser();

        // check if user has access to the plan
        throwIfNoPlanPermission(deleteAllocation, loggedInUser);

        // The approval is removed before the allocation row it refers to.
        planApprovalService.deletePlanApprovalFromAllocation(deleteAllocation);

        aoAllocationService.deleteAllocation(allocationId);

        // The event uses the copy read before deletion, because the row no longer exists at this
        // point.
        eventPublisher.publish(new AllocationDeletedEvent(AllocationDtoBuilder.from(deleteAllocation)));

        // Also clears the planning iteration value stored under this allocation id.
        planningFieldManager.clearIteration(allocationId);

        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Folio editors of the allocation's folio skip the planner check; for everyone else an invalid
     * validateCanPlan outcome becomes a ServiceException.
     */
    private void throwIfNoPlanPermission(Allocation allocation, TempoUser user) {
        if (!(canManagePlanWithFolioPermission(allocation, user))) {
            ServiceException.check(plannerPermissionService.validateCanPlan(allocation, user));
        }
    }

    /**
     * A missing row gives NOT_FOUND; a row the user may not view gives FORBIDDEN through
     * filteredOk.
     */
    @Override
    public ServiceOutcome<Allocation> getAllocation(int allocationId) {
        Allocation allocation = aoAllocationService.getAllocation(allocationId);

        if (allocation == null) {
            return getErrorServiceOutcome("allocation", "tempo-planning-api.allocation.not.found", ErrorCollection.Reason.NOT_FOUND);
        }

        return filteredOk(allocation);
    }

    @Override
    public ServiceOutcome<Set<Allocation>> getAllocationsForAssignee(final String assigneeKey, final AssigneeType assigneeType, Pair<LocalDate, LocalDate> duration) {
        ErrorCollection ec = new SimpleErrorCollection();
        // All three checks run before returning, so the caller receives every input error at once
        // rather than only the first.
        ec.addErrorCollection(checkStringNotBlank(assigneeKey, "assignee", "tempo-planning-api.plan.allocation.error.assignee.key"));
        ec.addErrorCollection(checkObjectNotNull(assigneeType, "assignee", "tempo-planning-api.plan.allocation.error.assignee.type"));
        if (!DateUtils.isDurationValid(duration)) {
            ec.addError("duration", "tempo-planning-api.plan.allocation.error.duration");
        }

        if (ec.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(ec, null);
        }

        // Series children are expanded over the same duration as the stored allocations were
        // fetched.
        Set<Allocation> allocations = getAllocationsAndSeries(aoAllocationService.getAllocationsForAssignee(assigneeKey, assigneeType, duration), duration);

        // Only user lookups gain reflections from that user's team memberships; team lookups skip
        // this, which also keeps the team lookup inside getReflectedAllocationsForMembership from
        // adding reflections of its own.
        if (AssigneeType.USER.equals(assigneeType)) {
            allocations.addAll(getReflectedAllocationsForUser(allocations, new Assignee(assigneeKey, assigneeType), duration));
        }

        return filteredOk(allocations);
    }

    /**
     * Reflects the given team allocations onto every member the team contribution lists for the
     * duration.
     */
    private ServiceOutcome<Set<Allocation>> getReflectedAllocationsForTeam(int teamId, Set<Allocation> teamAllocations, Pair<LocalDate, LocalDate> duration) {
        TeamMembersContribution teamMembersContribution = reflectionService.getTeamContribution(teamId, duration.getLeft(), duration.getRight());
        Set<Allocation> reflectedAllocations = getReflectedAllocations(teamAllocations, duration, teamMembersContribution.getUserKeys(), teamMembersContribution);
        return filteredOk(reflectedAllocations);
    }

    /**
     * Same as getReflectedAllocationsForTeam, but reflects only onto the given user keys while
     * still using the whole team's contribution.
     */
    private ServiceOutcome<Set<Allocation>> getTeamReflectionsForSpecificUsers(int teamId, Set<Allocation> teamAllocations, Pair<LocalDate, LocalDate> duration, Collection<String> userKeys) {
        TeamMembersContribution teamMembersContribution = reflectionService.getTeamContribution(teamId, duration.getLeft(), duration.getRight());
        Set<Allocation> reflectedAllocations = getReflectedAllocations(teamAllocations, duration, userKeys, teamMembersContribution);
        return filteredOk(reflectedAllocations);
    }

    /**
     * Two passes: first every user's own allocations and series are loaded and applied to the
     * contribution, then reflections are built for each user from that adjusted contribution.
     * Reversing the passes would build reflections from unadjusted values.
     */
    private Set<Allocation> getReflectedAllocations(Set<Allocation> teamAllocations, Pair<LocalDate, LocalDate> duration, Collection<String> userKeys, TeamMembersContribution teamMembersContribution) {
        Map<String, Collection<Allocation>> allocationsByUser = Maps.newHashMap();
        for (String userKey : userKeys) {
            Set<Allocation> allocationsForAssignee = getAllocationsAndSeries(aoAllocationService.getAllocationsForAssignee(userKey, AssigneeType.USER, duration), duration);
            allocationsByUser.put(userKey, allocationsForAssignee);
        }
        reflectionService.updateTeamContribution(teamMembersContribution, allocationsByUser);

        Set<Allocation> reflectedAllocations = Sets.newHashSet();
        for (String userKey : userKeys) {
            reflectedAllocations.addAll(createReflectedTeamAllocationsForUser(new Assignee(userKey, AssigneeType.USER), teamAllocations, teamMembersContribution));
        }
        return reflectedAllocations;
    }

    /**
     * Returns the series occurrences of one allocation within the duration and, for a team
     * allocation, the member reflections of the parent and those occurrences.
     */
    @Override
    public ServiceOutcome<Set<Allocation>> getChildrenForParent(final int allocationId, Pair<LocalDate, LocalDate> duration) {
        ErrorCollection ec = new SimpleErrorCollection();
        if (!DateUtils.isDurationValid(duration)) {
            ec.addError("duration", "tempo-planning-api.plan.allocation.error.duration");
            return ServiceOutcomeImpl.from(ec, null);
        }

        Allocation parent = aoAllocationService.getAllocation(allocationId);

        if (parent == null) {
            // Unlike getAllocation, a missing parent gives a plain error with no field and no
            // NOT_FOUND reason.
            return ServiceOutcomeImpl.error(i18nResources.getText("tempo-planning-api.allocation.not.found"));
        }

        Set<Allocation> children = getSeriesChildren(parent, duration);

        // The team parent is added only so its own dates are reflected too, then removed again
        // before the reflections are merged in.
        if (AssigneeType.TEAM.equals(parent.getAssigneeType())) {
            children.add(parent);
            // The team assignee key is parsed as the integer team id; a non-numeric key throws
            // NumberFormatException.
            ServiceOutcome<Set<Allocation>> reflectedResult = getReflectedAllocationsForTeam(Integer.parseInt(parent.getAssigneeKey()), children, duration);
            if (!reflectedResult.isValid()) {
                return ServiceOutcomeImpl.error(reflectedResult);
            }
            Set<Allocation> reflected = reflectedResult.getReturnedValue();
            children.remove(parent);
            children.addAll(reflected);
        }

        return filteredOk(children);
    }

    @Override
    public ServiceOutcome<Set<Allocation>> getAggregatedAllocationsForPlanItemType(final long planItemId, final PlanItemType planItemType, final Pair<LocalDate, LocalDate> duration) {
        ErrorCollection ec = new SimpleErrorCollection();
        ec.addErrorCollection(checkObjectNotNull(planItemType, "planItem", "tempo-planning-api.plan.allocation.error.plan.item.type"));
        if (!DateUtils.isDurationValid(duration)) {
            ec.addError("duration", "tempo-planning-api.plan.allocation.error.duration");
        }

        if (ec.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(ec, null);
        }

        // Issue ids of the project, component or version are passed along so the stored query can
        // also match allocations planned on those issues.
        Set<Long> planningIssueIds = getPlanningIssueIds(planItemId, planItemType);
        Set<Allocation> allocations = getAllocationsAndSeries(aoAllocationService.getAggregatedAllocationsForPlanItemType(planItemId, planItemType, duration, planningIssueIds), duration);

        // Copied into a list because Collections2.filter returns a live view of allocations, which
        // the loop below adds to.
        Collection<Allocation> teamAllocations = Lists.newArrayList(Collections2.filter(allocations, new Predicate<Allocation>() {
            @Override
            public boolean apply(Allocation input) {
                return AssigneeType.TEAM.equals(input.getAssigneeType());
            }
        }));
        for (Allocation teamAllocation : teamAllocations) {
            // Each team allocation is reflected over its own start and end rather than the
            // requested duration, so reflected pieces may reach past that duration.
            ServiceOutcome<Set<Allocation>> reflectedResults = getReflectedAllocationsForTeam(
                    Integer.parseInt(teamAllocation.getAssigneeKey()),
                    Sets.newHashSet(teamAllocation),
                    Pair.of(teamAllocation.getStartDate(), teamAllocation.getEndDate()));
            // The first failed reflection aborts the whole result.
            if (!reflectedResults.isValid()) {
                return ServiceOutcomeImpl.error(reflectedResults);
            }
            allocations.addAll(reflectedResults.getReturnedValue());
        }


        return filteredOk(allocations);
    }

    /**
     * Builds a JQL clause for project, component or fix version; any other plan item type returns
     * an empty set without searching.
     */
    private Set<Long> getPlanningIssueIds(long planItemId, PlanItemType planItemType) {
        JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        if (PlanItemType.PROJECT.equals(planItemType)) {
            builder.where().project(planItemId);
        } else if (PlanItemType.COMPONENT.equals(planItemType)) {
            builder.where().component(planItemId);
        } else if (PlanItemType.VERSION.equals(planItemType)) {
            builder.where().fixVersion(planItemId);
        } else {
            return Sets.newHashSet();
        }

        // The search runs with the current user passed to the issue searcher.
        return issueIdsSearcher.getIssueIds(auth.getAuthenticatedUser(), builder.buildQuery());
    }

    @Override
    public ServiceOutcome<Set<Allocation>> getAllocationsForFilter(long filterId, Pair<LocalDate, LocalDate> duration) {
        if (!DateUtils.isDurationValid(duration)) {
            ErrorCollection ec = new SimpleErrorCollection();
            ec.addError("duration", "tempo-planning-api.plan.allocation.error.duration");
            return ServiceOutcomeImpl.from(ec, null);
        }

        // The saved filter's issue ids are looked up first, and allocations are then fetched as
        // ISSUE plan items.
        Set<Allocation> allocations = getAllocationsAndSeries(aoAllocationService.getAllocationsForPlanItems(getFilterIssueIds(filterId), PlanItemType.ISSUE, duration), duration);

        // Copied into a new set because the filtered view is live and allocations grows inside the
        // loop.
        Set<Allocation> teamAllocations = Sets.newHashSet(Collections2.filter(allocations, new Predicate<Allocation>() {
            @Override
            public boolean apply(Allocation input) {
                return AssigneeType.TEAM.equals(input.getAssigneeType());
            }
        }));

        for (Allocation teamAllocation : teamAllocations) {
            ServiceOutcome<Set<Allocation>> reflectedAllocationsOutcome = getReflectedAllocationsForTeam(Integer.valueOf(teamAllocation.getAssigneeKey()), Sets.newHashSet(teamAllocation), Pair.of(teamAllocation.getStartDate(), teamAllocation.getEndDate()));
            // Unlike the aggregated lookup, failed reflections are skipped and the remaining
            // allocations are still returned.
            if (reflectedAllocationsOutcome.isValid()) {
                allocations.addAll(reflectedAllocationsOutcome.getReturnedValue());
            }
        }

        return filteredOk(allocations);
    }

    @Override
    public ServiceOutcome<Set<Allocation>> getAllocations(PlanQuery query) {
        ErrorCollection ec = new SimpleErrorCollection();
        ec.addErrorCollection(checkObjectNotNull(query, "query", "tempo-planning-api.plan.allocation.error.query"));
        if (ec.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(ec, null);
        }

        Set<Allocation> allocationsAndSeries = getAllocationsAndSeries(aoAllocationService.getAllocations(query), query.getDuration());

        AssigneeType queryAssigneeType = query.getAssigneeType();
        // Reflections are built only when requested and the query targets users or no assignee
        // type. Example: expand on with type null reflects; expand on with type TEAM does not.
        boolean noReflectionsNeeded = !query.isExpandReflections() || (queryAssigneeType != null && !AssigneeType.USER.equals(queryAssigneeType));

        if (noReflectionsNeeded) {
            return filteredOk(allocationsAndSeries);
        }

        // Recurring entries are series children already in the set; only non-recurring team
        // allocations act as parents, and their series is regenerated below.
        Set<Allocation> teamQueryAllocations = Sets.newHashSet(Collections2.filter(allocationsAndSeries, new Predicate<Allocation>() {
            @Override
            public boolean apply(Allocation input) {
                return AssigneeType.TEAM.equals(input.getAssigneeType()) && !input.isRecurring();
            }
        }));

        // A second query with assignee keys cleared and type TEAM finds team allocations even when
        // the query named only users; set semantics merge any repeats.
        PlanQuery reflectedQuery = new PlanQuery.Builder().query(query).assigneeKeys(null).assigneeType(AssigneeType.TEAM).build();
        teamQueryAllocations.addAll(aoAllocationService.getAllocations(reflectedQuery));

        for (Allocation parent : teamQueryAllocations) {
            // Each parent is reflected together with its series occurrences inside the query
            // duration.
            Set<Allocation> teamAllocations = getSeriesChildren(parent, query.getDuration());
            teamAllocations.add(parent);

            ServiceOutcome<Set<Allocation>> reflectedResult;
            // Named users restrict the reflections to those users; otherwise every member in the
            // team contribution gets one.
            if (!query.getAssigneeKeys().isEmpty()) {
                reflectedResult = getTeamReflectionsForSpecificUsers(Integer.parseInt(parent.getAssigneeKey()), teamAllocations, query.getDuration(), query.getAssigneeKeys());
            } else {
                reflectedResult = getReflectedAllocationsForTeam(Integer.parseInt(parent.getAssigneeKey()), teamAllocations, query.getDuration());
            }

            // Any failed reflection aborts the whole query.
            if (!reflectedResult.isValid()) {
                return ServiceOutcomeImpl.error(reflectedResult);
            }
            allocationsAndSeries.addAll(reflectedResult.getReturnedValue());
        }

        return filteredOk(allocationsAndSeries);
    }

    @Override
    public boolean haveAllocationsChanged(Set<String> assigneeKeys, Set<Integer> allocationIds, String start, String end, String timeStamp) {
        TempoUser user = auth.getAuthenticatedUser();
        // The timestamp must match this pattern; Joda throws IllegalArgumentException for text it
        // cannot parse.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime lastSeen = dtf.parseDateTime(timeStamp);
        LocalDate startDate = new LocalDate(start);

        // time frame in the core is end exclusive
        LocalDate endDate = new LocalDate(end).plusDays(1);
        // Example: start and end on the same day become a one-day range and pass; an end one day
        // before start leaves endDate equal to startDate and throws.
        if (!endDate.isAfter(startDate)) {
            throw new IllegalArgumentException("Start date has to be before end date");
        }

        Pair<LocalDate, LocalDate> duration = Pair.of(startDate, endDate);

        return aoAllocationService.haveAllocationsChanged(assigneeKeys, allocationIds, duration, lastSeen, user.getKey());
    }

    //calculates the seconds that were allocated for this allocation
    @Override
    public long getAllocatedSeconds(final Allocation allocation) {
        // Each call gets a fresh cache, so nothing cached is shared between calls.
        return getAllocatedSeconds(allocation, null, new PlanCoreRequestCache());
    }

    //calculates the seconds that were allocated for this allocation
    @Override
    public long getAllocatedSeconds(final Allocation allocation, PlanCoreRequestCache planCoreRequestCache) {
        // Whole-allocation total, reusing the caller's cache across calls.
        return getAllocatedSeconds(allocation, null, planCoreRequestCache);
    }

    //calculates the seconds that were allocated for this allocation within a timeframe
    @Override
    public long getAllocatedSeconds(final Allocation allocation, Pair<LocalDate, LocalDate> timeFrame,final PlanCoreRequestCache planCoreRequestCache) {
        // A null allocation counts as zero seconds.
        if (allocation == null) {
            return 0;
        }

        // A team allocation counts nothing itself; its total is the sum over the member
        // reflections. A failed reflection lookup gives 0.
        if (AssigneeType.TEAM.equals(allocation.getAssigneeType())) {
            // Reflections are computed over the allocation's own dates; the optional timeFrame is
            // applied to each reflected child below.
            ServiceOutcome<Set<Allocation>> childrenOutcome = getReflectedAllocationsForTeam(Integer.parseInt(allocation.getAssigneeKey()), Sets.newHashSet(allocation), Pair.of(allocation.getStartDate(), allocation.getEndDate()));
            long reflectedAllocationSecondsCombined = 0;
            if (childrenOutcome.isValid()) {
                for (Allocation reflectedChild : childrenOutcome.getReturnedValue()) {
                    reflectedAllocationSecondsCombined += getAllocatedSecondsForAllocation(reflectedChild, timeFrame, planCoreRequestCache);
                }
            }
            return reflectedAllocationSecondsCombined;
        }

        return getAllocatedSecondsForAllocation(allocation, timeFrame, planCoreRequestCache);
    }

    /**
     * A null id does nothing. Otherwise allocations assigned to the team are deleted first, then
     * allocations merely scoped to it are moved out of team scope.
     */
    @Override
    public void updateAllocationsWhenTeamWasDeleted(Integer teamId) {
        if (teamId != null) {
            String teamAssigneeKey = teamId.toString();
            // The team id doubles as the scope id, converted from its string form to a long.
            long scopeId = NumberUtils.createLong(teamAssigneeKey);
            ScopeType scopeType = ScopeType.TEAM;

            //delete allocations assigned to this team
            aoAllocationService.deleteAllocations(scopeId, scopeType, teamAssigneeKey, AssigneeType.TEAM);

            //update allocations scoped to this team
            Set<Allocation> allocationsForScope = aoAllocationService.getAllocationsForScope(scopeId, scopeType);
            // Each remaining scoped allocation moves to scope NONE with its own plan item id as
            // scope id; the deletion ran first, so the team's own allocations are not rescoped.
            for (Allocation allocation : allocationsForScope) {
                Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder();
                builder.allocation(allocation);
                builder.scopeType(ScopeType.NONE);
                builder.scopeId(allocation.getPlanItemId());

                aoAllocationService.updateAllocation(builder);
            }
        }
    }

    @Override
    public ServiceOutcome<PlanCollaborators> getCollaborators(long planItemId, PlanItemType planItemType, Pair<LocalDate, LocalDate> duration) {
        // Reuses getAllocations with reflections on, so team plans count toward the members they
        // reflect onto.
        PlanQuery.Builder builder = new PlanQuery.Builder()
                .planItemId(planItemId)
                .planItemType(planItemType)
                .assigneeType(AssigneeType.USER)
                .startDate(duration.getLeft())
                .endDate(duration.getRight())
                .expandReflections(true);

        ServiceOutcome<Set<Allocation>> allocationsSO = getAllocations(builder.build());
        if (!allocationsSO.isValid()) {
            return ServiceOutcomeImpl.error(allocationsSO);
        }

        // getAllocations has already filtered the set; this second pass applies the same view
        // rules again.
        ServiceOutcomeImpl<Set<Allocation>> filteredAllocations = filteredOk(allocationsSO.getReturnedValue());

        PlanCollaborators planCollaborators = new PlanCollaborators();
        for (Allocation allocation : filteredAllocations.getReturnedValue()) {
            // Each allocation gets its own cache; a user with several allocations is reported once
            // per allocation.
            planCollaborators.addUserPlannedInfo(allocation.getAssigneeKey(), getAllocatedSeconds(allocation, new PlanCoreRequestCache()));
        }

        return ServiceOutcomeImpl.ok(planCollaborators);
    }

    /**
     * Ends the allocation at splitDate and starts a copy there, returning both halves.
     */
    @Override
    public ServiceOutcome<Set<Allocation>> splitAllocation(int allocationId, String splitDate) {
        if (splitDate == null) {
            return getErrorSetServiceOutcome("date", "tempo-planning-api.null.end.date");
        }
        Allocation oldAllocation = aoAllocationService.getAllocation(allocationId);
        if (oldAllocation == null) {
            return getErrorSetServiceOutcome("allocation", "tempo-planning-api.allocation.not.found");
        }
        // Expects the ISO date form; malformed text makes LocalDate.parse throw.
        LocalDate splitLocalDate = LocalDate.parse(splitDate);
        // The split must fall strictly inside the allocation. Example: for days 1 to 10, splitting
        // on day 1 or day 10 is rejected and day 5 is accepted.
        if (!isInRange(splitLocalDate, oldAllocation.getStartDate(), oldAllocation.getEndDate())) {
            return getErrorSetServiceOutcome("date", "tempo-planning-api.plan.allocation.error.date.range");
        }
        // Both halves get a REQUESTED copy of any existing approval, so a decided approval has to
        // be given again.
        PlanApproval newPlanApproval = oldAllocation.getPlanApproval() == null ?
                null :
                PlanApproval.Builder.aPlanApproval(oldAllocation.getPlanApproval()).withStatus(PlanWorkflowStatus.REQUESTED).build();

        // end plan earlier
        Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder()
                .allocation(oldAllocation)
                .endDate(splitLocalDate)
                .planApproval(newPlanApproval);

        // The shortened half goes through the normal update path, including its permission checks
        // and approval reconciliation.
        ServiceOutcome<Allocation> updatedAllocation = updateAllocation(builder.build());
        if (!updatedAllocation.isValid()) {
            return ServiceOutcomeImpl.error(updatedAllocation);
        }

        // start another plan with new date
        builder = new Allocation.AllocationBuilder()
                .allocation(oldAllocation)
                .startDate(splitLocalDate)
                .planApproval(newPlanApproval);

        // The new half uses the fixed-approval create, which tells approval creation to skip its
        // precondition for the REQUESTED copy.
        ServiceOutcome<Allocation> createdAllocation = createAllocationWithFixedApproval(builder.build());
        if (!createdAllocation.isValid()) {
            return ServiceOutcomeImpl.error(createdAllocation);
        }

        return filteredOk(Sets.newHashSet(updatedAllocation.get(), createdAllocation.get()));
    }

    /**
     * Both bounds are exclusive.
     */
    private boolean isInRange(LocalDate splitDate, LocalDate dateFrom, LocalDate dateTo) {
        return splitDate.isAfter(dateFrom) && splitDate.isBefore(dateTo);
    }

    /**
     * Seconds for a single, non-team allocation, optionally clipped to timeFrame. Clipping to an
     * empty or invalid period gives 0.
     */
    private long getAllocatedSecondsForAllocation(final Allocation allocation, Pair<LocalDate, LocalDate> timeFrame, final PlanCoreRequestCache planCoreRequestCache) {
        // The allocation's own end-exclusive pair, which the folio call below wraps with
        // withEndExclusive.
        Pair<LocalDate, LocalDate> duration = allocation.getTimeFrame();

        if (timeFrame != null) {
            Period timeFramePeriod = Period.fromPlannerTimeFrame(timeFrame);

            if (!timeFramePeriod.isValid()) {
                return 0;
            }

            Period timeFramedAllocationPeriod = timeFramePeriod.intersect(allocation.asFolioPeriod());

            if (!timeFramedAllocationPeriod.isValid()) {
                return 0;
            }

            // From here on the clipped range replaces the allocation's own range.
            duration = timeFramedAllocationPeriod.toPlannerTimeFrame();
        }

        // Folio-scoped allocations take their seconds from the folio helper for the range.
        if (allocation.getScopeType() == ScopeType.FOLIO) {
            return folioPlanAllocationHelper.getFolioAllocatedSecondsForDateRange(
                    allocation,
                    LocalDateRange.withEndExclusive(duration.getLeft(), duration.getRight())
            );
        }

        // The assignee user may be null; the commitment path then falls back to default scheme
        // seconds.
        TempoUser user = planCoreRequestCache.getUserByKey(userRepository, allocation.getAssigneeKey());

        //allocations with secondsPerDay and no commitment % - requiredSeconds
        Long secondsPerDay = allocation.getSecondsPerDay();
        if (secondsPerDay == null) {
            return getAllocatedSecondsFromCommitment(allocation, planCoreRequestCache, timeFrame, duration, user);
        }
        int numberOfWorkingDays;
        // Calendar days are counted when non-working days are included or the allocation spans a
        // single day; otherwise the user's working days are counted. Example: 5 working days at
        // 28800 seconds per day gives 144000.
        if (allocation.isIncludeNonWorkingDays() || allocation.isSingleDayAllocation()) {
            numberOfWorkingDays = Days.daysBetween(duration.getLeft(), duration.getRight()).getDays();
        } else {
            numberOfWorkingDays = planCoreRequestCache.getNumberOfWorkingDays(userScheduleManager, user, duration);
        }

        // The int day count times the unboxed Long gives a long result.
        return numberOfWorkingDays * secondsPerDay;
    }


    /**
     * Commitment-based seconds: required schedule seconds plus any non-working seconds, times
     * commitment. Example: 144000 required seconds at commitment 0.5 give 72000.
     */
    private long getAllocatedSecondsFromCommitment(final Allocation allocation, final PlanCoreRequestCache planCoreRequestCache, Pair<LocalDate, LocalDate> timeFrame, final Pair<LocalDate, LocalDate> duration, final TempoUser user) {
        // A missing or zero commitment short-circuits before any schedule lookup.
        if (allocation.getCommitment() == null || allocation.getCommitment() == 0) {
            return 0;
        }

        long workloadSeconds;
        if (user != null) {
            workloadSeconds = planCoreRequestCache.getRequiredSeconds(userScheduleManager, user, duration);
        } else {
            workloadSeconds = planCoreRequestCache.getRequiredSecondsForDefaultSchemes(userScheduleManager, duration);
        }

        // Non-working days are counted inside the requested timeFrame when there is one; otherwise
        // inside the allocation's range.
        Pair<LocalDate,LocalDate> timeFrameForNonWorkingSeconds = timeFrame != null ? timeFrame : duration;
        long nonWorkingSeconds = getNonWorkingSeconds(user, allocation, timeFrameForNonWorkingSeconds, planCoreRequestCache);

        // The cast truncates toward zero, so fractional seconds are dropped.
        return (long) ((workloadSeconds + nonWorkingSeconds) * allocation.getCommitment());
    }

    /**
     * When user doesn't have working days within allocation duration non-working days become planned by commitment %.
     * This rule applies separately for allocation and it's parent. If condition is not applicable non-working seconds will
     * equal zero.
     */
    private long getNonWorkingSeconds(TempoUser user, Allocation allocation, Pair<LocalDate, LocalDate> timeFrame, PlanCoreRequestCache planCoreRequestCache) {
        // Returns 0 unless the allocation's first and last days, and its parent's when present,
        // are all non-working. Otherwise every non-working day inside timeFrame counts as a
        // default working day. Example: a two-day weekend allocation at 28800 default seconds
        // gives 57600.
        long nonWorkingSeconds = 0;
        Pair<LocalDate, LocalDate> allocationDuration = Pair.of(allocation.getStartDate(), allocation.getEndDate());
        // The schedule covers the whole allocation regardless of timeFrame, because the
        // working-day test looks at the allocation's own first and last days.
        List<DaySchedule> userSchedule = planCoreRequestCache.getUserSchedule(userScheduleManager, user, allocationDuration);

        if (userSchedule.isEmpty() || userSchedule.get(0) == null) {
            return nonWorkingSeconds;
        }

        boolean isStartDateAWorkingDay = isWorkingDay(userSchedule.get(0));
        boolean isEndDateAWorkingDay = isWorkingDay(userSchedule.get(userSchedule.size() - 1));

        boolean isParentStartDateAWorkingDay = false;
        boolean isParentEndDateAWorkingDay = false;
        Allocation parent = allocation.getParent();
        if (parent != null) {
            List<DaySchedule> parentUserSchedule = planCoreRequestCache.getUserSchedule(userScheduleManager, user, Pair.of(parent.getStartDate(), parent.getEndDate()));
            isParentStartDateAWorkingDay = isWorkingDay(parentUserSchedule.get(0));
            isParentEndDateAWorkingDay = isWorkingDay(parentUserSchedule.get(parentUserSchedule.size() - 1));
        }

        if (isEndDateAWorkingDay || isStartDateAWorkingDay || isParentStartDateAWorkingDay || isParentEndDateAWorkingDay) {
            return nonWorkingSeconds;
        }

        // Each counted day uses the default working seconds, not the user's own schedule.
        long secondsPerDay = userScheduleManager.getDefaultWorkingSeconds();
        for (DaySchedule daySchedule : userSchedule) {
            if (!isWorkingDay(daySchedule) && isDateInTimeFrame(daySchedule.getDate(), timeFrame)) {
                nonWorkingSeconds += secondsPerDay;
            }
        }

        return nonWorkingSeconds;
    }

    /**
     * A day counts as working when its schedule requires any seconds.
     */
    private boolean isWorkingDay(DaySchedule daySchedule) {
        return daySchedule.getRequiredSeconds() > 0;
    }

    /**
     * Treats timeFrame as end-exclusive: the date must fall in [left, right).
     */
    private boolean isDateInTimeFrame(LocalDate date, Pair<LocalDate, LocalDate> timeFrame) {
        return !date.isBefore(timeFrame.getLeft()) && !date.isAfter(timeFrame.getRight().minusDays(1));
    }


    /**
     * Collects series children inside the duration, plus each source allocation unless it ended
     * before the duration starts; the HashSet merges entries that compare equal.
     */
    private Set<Allocation> getAllocationsAndSeries(Iterable<Allocation> allocations, Pair<LocalDate, LocalDate> duration) {
        Set<Allocation> allocationsAndSeries = new HashSet<Allocation>();

        for (Allocation allocation : allocations) {
            allocationsAndSeries.addAll(getSeriesChildren(allocation, duration));
            if (!allocation.getEndDate().isBefore(duration.getLeft())) {
                allocationsAndSeries.add(allocation);
            }
        }

        return allocationsAndSeries;
    }

    /**
     * Expands a recurring allocation into one child per series occurrence overlapping the
     * duration; a null parent or a NEVER rule gives an empty set.
     */
    private Set<Allocation> getSeriesChildren(Allocation parentAllocation, Pair<LocalDate, LocalDate> duration) {
        Set<Allocation> children = new HashSet<Allocation>();
        if (parentAllocation == null || RecurrenceRule.NEVER.equals(parentAllocation.getRule())) {
            return children;
        }

        List<Pair<LocalDate, LocalDate>> dateList = recurrenceService.getAllocationsSeriesDates(parentAllocation);

        // Template shared by all children: id 0, a link to the parent, no recurrence of its own
        // and the recurring flag set; only the dates change per occurrence.
        Allocation.AllocationBuilder allocationBuilder = new Allocation.AllocationBuilder()
                .allocation(parentAllocation)
                .parent(parentAllocation)
                .id(0)
                .rule(RecurrenceRule.NEVER)
                .recurring(true);

        for (Pair<LocalDate, LocalDate> entry : dateList) {
            LocalDate seriesStart = entry.getLeft();
            LocalDate seriesEnd = entry.getRight();

            // Overlap test against the end-exclusive duration: an occurrence ending on the
            // duration's first day is kept, and one starting on its end day is not.
            if (seriesEnd.compareTo(duration.getLeft()) >= 0 && seriesStart.compareTo(duration.getRight()) < 0) {
                children.add(allocationBuilder.startDate(seriesStart).endDate(seriesEnd).recurrenceEndDate(seriesEnd).build());
            }
        }

        return children;
    }

    /**
     * Turns each team allocation into reflected allocations for one user, one per run of equal
     * contribution within the team allocation's dates.
     */
    private Set<Allocation> createReflectedTeamAllocationsForUser(Assignee assignee, Iterable<Allocation> teamAllocations, TeamMembersContribution teamMembersContribution) {
        Set<Allocation> reflectedAllocations = Sets.newHashSet();
        for (Allocation teamAllocation : teamAllocations) {
            Interval allocationInterval = new Interval(teamAllocation.getStartDate().toDateTimeAtStartOfDay(), teamAllocation.getEndDate().toDateTimeAtStartOfDay());

            Map<Interval, Double> intervalSplit = splitInterval(allocationInterval, teamMembersContribution.getContribution(assignee.getKey()));
            // Reflections of a series child link to the child's recurring parent, so they point at
            // the stored team allocation rather than the unsaved child with id 0.
            Allocation.AllocationBuilder allocationBuilder = new Allocation.AllocationBuilder()
                    .allocation(teamAllocation)
                    .id(0)
                    .parent(teamAllocation.getParent() == null ? teamAllocation : teamAllocation.getParent())
                    .assigneeKey(assignee.getKey())
                    .assigneeType(assignee.getType())
                    .rule(RecurrenceRule.NEVER)
                    .recurrenceEndDate(null)
                    .recurring(false)
                    .reflected(true);

            for (Map.Entry<Interval, Double> entry : intervalSplit.entrySet()) {
                LocalDate startDate = entry.getKey().getStart().toLocalDate();
                LocalDate endDate = entry.getKey().getEnd().toLocalDate();
                allocationBuilder.startDate(startDate);
                allocationBuilder.endDate(endDate);

                // Availability is read on each run's start day and applied to the whole run.
                double membershipAvailability = teamMembersContribution.getAvailability(assignee.getKey(), startDate);
                double maxAvailability = membershipAvailability * teamAllocation.getCommitment();
                // Example: availability 0.5 and team commitment 80 give 40; with a contribution of
                // 30, min(40, 30) / 100 yields 0.3.
                double availableCommitment = Math.min(maxAvailability, entry.getValue()) / 100;

                // Negative results are clamped to zero commitment.
                allocationBuilder.commitment(Math.max(availableCommitment, 0));
                reflectedAllocations.add(allocationBuilder.build());
            }
        }
        return reflectedAllocations;
    }

    /**
     * Reflections of every team the assignee belongs to during the duration; a failed membership
     * lookup yields an empty set.
     */
    private Set<Allocation> getReflectedAllocationsForUser(Set<Allocation> userAllocations, Assignee assignee, Pair<LocalDate, LocalDate> duration) {
        Set<Allocation> reflectedAllocations = Sets.newHashSet();

        ServiceOutcome<Collection<TeamMembership>> membershipsOutcome = reflectionService.getMembershipsForAssignee(assignee, duration);
        if (membershipsOutcome.isValid()) {
            for (TeamMembership membership : membershipsOutcome.getReturnedValue()) {
                reflectedAllocations.addAll(getReflectedAllocationsForMembership(membership, assignee, duration, userAllocations));
            }
        }

        return reflectedAllocations;
    }

    private Collection<Allocation> getReflectedAllocationsForMembership(TeamMembership membership, Assignee assignee, Pair<LocalDate, LocalDate> duration, Set<Allocation> userAllocations) {
        int teamId = membership.getTeamId();

        // The membership period is clipped to the requested duration, and an empty overlap yields
        // no reflections.
        LocalDate from = DateUtils.getLaterDate(membership.getFromDate(), duration.getLeft());
        LocalDate to = DateUtils.getEarlierDate(membership.getToDate(), duration.getRight());

        if (!DateUtils.isDurationValid(Pair.of(from, to))) {
            return Sets.newHashSet();
        }

        // Goes through the public lookup, so team allocations the user may not view are already
        // dropped, and the TEAM type adds no reflections of its own.
        Set<Allocation> teamAllocations = getAllocationsForAssignee(String.valueOf(teamId), AssigneeType.TEAM, Pair.of(from, to)).getReturnedValue();

        // The range is widened to cover every team allocation in full, so the contribution spans
        // all the dates being reflected.
        for (Allocation allocation : teamAllocations) {
            from = DateUtils.getEarlierDate(from, allocation.getStartDate());
            to = DateUtils.getLaterDate(to, allocation.getEndDate());
        }


        TeamMembersContribution teamContribution = reflectionService.getTeamContribution(teamId, from, to);
        // Only this user's own allocations adjust the contribution before their reflections are
        // built.
        reflectionService.updateTeamContribution(teamContribution, ImmutableMap.of(assignee.getKey(), userAllocations));
        return createReflectedTeamAllocationsForUser(assignee, teamAllocations, teamContribution);
    }

    private Set<Long> getFilterIssueIds(long filterId) {
        JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        // Uses the primary JQL clause name for saved filters from Jira's system search constants,
        // with the filter id as its value.
        builder.where().addStringCondition(forSavedFilter() /*key*/ , String.valueOf(filterId) /*savedFilterClauseString*/);

        return issueIdsSearcher.getIssueIds(auth.getAuthenticatedUser(), builder.buildQuery());
    }

    private String forSavedFilter() {
        return SystemSearchConstants.forSavedFilter().getJqlClauseNames().getPrimaryName();
    }

    /**
     * Error outcome carrying a translated message for the field plus an explicit reason such as
     * NOT_FOUND.
     */
    private ServiceOutcome<Allocation> getErrorServiceOutcome(String field, String i18nKey, ErrorCollection.Reason reason) {
        ErrorCollection error = new SimpleErrorCollection();
        error.addError(field, i18nResources.getText(i18nKey), reason);
        return ServiceOutcomeImpl.from(error, null);
    }

    private ServiceOutcome<Allocation> getErrorServiceOutcome(String field, String i18nKey) {
        ErrorCollection error = new SimpleErrorCollection();
        error.addError(field, i18nResources.getText(i18nKey));
        return ServiceOutcomeImpl.from(error, null);
    }

    private ServiceOutcome<Set<Allocation>> getErrorSetServiceOutcome(String field, String i18nKey) {
        ErrorCollection error = new SimpleErrorCollection();
        error.addError(field, i18nResources.getText(i18nKey));
        return ServiceOutcomeImpl.from(error, null);
    }

    /**
     * Returns an empty collection when the string has content, so addErrorCollection then adds
     * nothing.
     */
    private ErrorCollection checkStringNotBlank(String string, String field, String errorString) {
        ErrorCollection ec = new SimpleErrorCollection();
        if (StringUtils.isBlank(string)) {
            ec.addError(field, i18nResources.getText(errorString));
            return ec;
        } else {
            return ec;
        }
    }

    /**
     * Returns an empty collection for a non-null value, so addErrorCollection then adds nothing.
     */
    private ErrorCollection checkObjectNotNull(Object o, String field, String errorString) {
        ErrorCollection ec = new SimpleErrorCollection();
        if (o == null) {
            ec.addError(field, i18nResources.getText(errorString));
            return ec;
        } else {
            return ec;
        }
    }

    private I18nResources getI18nResources() {
        return i18nResources;
    }

    /**
     * Single-item filter: a hidden allocation, or a null one, becomes a FORBIDDEN outcome instead
     * of an empty result.
     */
    private ServiceOutcomeImpl<Allocation> filteredOk(Allocation allocation) {
        ServiceOutcomeImpl<Set<Allocation>> filteredOutcome = filteredOk(Sets.newHashSet(allocation));
        if (filteredOutcome.get().isEmpty()) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addErrorMessage(getI18nResources().getText("tempo-planning-api.no.permission"), ErrorCollection.Reason.FORBIDDEN);
            return ServiceOutcomeImpl.from(errors);
        } else {
            return ServiceOutcomeImpl.ok(filteredOutcome.get().iterator().next());
        }
    }

    /**
     * Keeps team allocations on teams where the user has PLAN_VIEW, and user allocations the user
     * can see through folio edit rights or view-plan rights for that assignee over the
     * allocation's date range. Null entries and other assignee types are dropped.
     */
    private ServiceOutcomeImpl<Set<Allocation>> filteredOk(Set<Allocation> allocations) {

        Set<Allocation> filteredAllocations = Sets.newHashSet();

        TempoUser loggedInUser = auth.getAuthenticatedUser();
        // Looked up once per call rather than once per allocation.
        Set<Integer> teamIdsWithPermission = this.teamPermissionResolver.getTeamIdsWithPermission(loggedInUser).teamsWithPermission(TempoPermission.PLAN_VIEW);

        for (Allocation allocation : allocations) {
            if (allocation == null) {
                continue;
            }

            if (Objects.equals(allocation.getAssigneeType(), AssigneeType.TEAM)) {
                // Team assignee keys are parsed as integer team ids; a non-numeric key throws
                // NumberFormatException.
                if (teamIdsWithPermission.contains(Integer.valueOf(allocation.getAssigneeKey()))) {
                    filteredAllocations.add(allocation);
                }
            } else if(Objects.equals(AssigneeType.USER, allocation.getAssigneeType())) {
                // Folio editors see user allocations in their folio without the view-plan check.
                if (canManagePlanWithFolioPermission(allocation, loggedInUser) || plannerPermissionService.hasViewPlanPermissionForUser(allocation.getAssigneeKey(), allocation.getDateRange())) {
                    filteredAllocations.add(allocation);
                }
            }
        }

        return ServiceOutcomeImpl.ok(filteredAllocations);
    }

    /*
     * Allow plans with Folio allocations to be managed by users who can edit the folio
     */
    private boolean canManagePlanWithFolioPermission(Allocation allocation, TempoUser user) {
        // Short-circuits, so the folio helper is consulted only for FOLIO-scoped allocations,
        // using the scope id as the folio id.
        return ScopeType.FOLIO.equals(allocation.getScopeType())
            && folioPlanAllocationHelper.canUserEditFolio(user, allocation.getScopeId());
    }
}
