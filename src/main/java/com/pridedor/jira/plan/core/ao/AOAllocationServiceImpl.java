/*
 * Stores and queries planning allocations in ActiveObjects tables, together with the plan
 * approvals and approval log rows tied to them. Create and update copy an Allocation built from a
 * validated builder into an AllocationEntity row, filling in timestamps, a start clock, a
 * recurrence end date and a default rule. Most read methods build a where-template and a parameter
 * list in the same order, add a shared date-window clause, and pass both to
 * findAllocationsWithApprovals. That method streams the matching rows and then fetches their
 * approvals in one batched pass. Lists of ids are split into chunks of at most 999 so that no
 * single IN list grows past that size.
 */
package com.pridedor.jira.plan.core.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.core.query.QueryBuilder;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.approvals.PlanApproval;
import com.pridedor.platform.api.project.ExpandedTempoProject;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProjectComponent;
import com.pridedor.platform.api.project.TempoProjectVersion;
import com.pridedor.platform.api.time.SystemTime;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOAllocationServiceImpl implements AOAllocationService {
    /**
     * Joined after a column name so that further conditions can be appended; each use adds one "?"
     * that needs a matching parameter.
     */
    private static final String EQUALS_AND = " = ? AND ";
    private static final Logger LOGGER = Logger.getLogger(AOAllocationServiceImpl.class);
    private final ActiveObjects ao;
    private final ProjectRepository projectRepository;
    private final PlanningAOMapper planningAOMapper;
    private final SystemTime systemTime;

    @Autowired
    public AOAllocationServiceImpl(final ActiveObjects ao, final ProjectRepository projectRepository, final PlanningAOMapper planningAOMapper, final SystemTime systemTime) {
        this.ao = ao;
        this.projectRepository = projectRepository;
        this.planningAOMapper = planningAOMapper;
        this.systemTime = systemTime;
    }

    @Override
    public Allocation createAllocation(final Allocation.AllocationBuilder builder) {
        if (builder == null || !builder.isValid()) {
            throw new IllegalArgumentException("Input for createAllocation is invalid.");
        }

        final Allocation allocation = builder.build();
        // Inserts the row in one call. UPDATED_BY starts as the creator, CREATED and UPDATED both
        // come from the system clock, RECURRENCE_END_DATE falls back to the end date unless
        // isRecurenceEndDate holds, and a null rule is stored as NEVER.
        final AllocationEntity allocationEntity = ao.create(AllocationEntity.class,
                new DBParam(AllocationEntity.Columns.PLAN_ITEM_ID.name(), allocation.getPlanItemId()),
                new DBParam(AllocationEntity.Columns.PLAN_ITEM_TYPE.name(), allocation.getPlanItemType()),
                new DBParam(AllocationEntity.Columns.SCOPE_ID.name(), allocation.getScopeId()),
                new DBParam(AllocationEntity.Columns.SCOPE_TYPE.name(), allocation.getScopeType()),
                new DBParam(AllocationEntity.Columns.ASSIGNEE_KEY.name(), allocation.getAssigneeKey()),
                new DBParam(AllocationEntity.Columns.ASSIGNEE_TYPE.name(), allocation.getAssigneeType()),
                new DBParam(AllocationEntity.Columns.DESCRIPTION.name(), allocation.getDescription()),
                new DBParam(AllocationEntity.Columns.COMMITMENT.name(), allocation.getCommitment()),
                new DBParam(AllocationEntity.Columns.SECONDS_PER_DAY.name(), allocation.getSecondsPerDay()),
                new DBParam(AllocationEntity.Columns.INCLUDE_NON_WORKING_DAYS.name(), allocation.isIncludeNonWorkingDays()),
                new DBParam(AllocationEntity.Columns.CREATED_BY.name(), allocation.getCreatedBy()),
                new DBParam(AllocationEntity.Columns.CREATED.name(), systemTime.currentSystemTime().toDate()),
                new DBParam(AllocationEntity.Columns.UPDATED_BY.name(), allocation.getCreatedBy()),
                new DBParam(AllocationEntity.Columns.UPDATED.name(), systemTime.currentSystemTime().toDate()),
                new DBParam(AllocationEntity.Columns.START_TIME.name(), allocation.getStartDate().toDate()),
                new DBParam(AllocationEntity.Columns.START_CLOCK.name(), getStartClock(allocation)),
                new DBParam(AllocationEntity.Columns.END_TIME.name(), allocation.getEndDate().toDate()),
                new DBParam(AllocationEntity.Columns.RECURRENCE_END_DATE.name(), isRecurenceEndDate(allocation) ? allocation.getRecurrenceEndDate().toDate() : allocation.getEndDate().toDate()),
                new DBParam(AllocationEntity.Columns.RULE.name(), allocation.getRule() != null ? allocation.getRule() : RecurrenceRule.NEVER)
        );

        // Maps the stored entity rather than the built Allocation, so the result carries the
        // values that were written, including the generated ID.
        return planningAOMapper.toAllocation(allocationEntity);
    }

    @Override
    public Allocation updateAllocation(final Allocation.AllocationBuilder builder) {
        if (builder == null || !builder.isValid()) {
            throw new IllegalArgumentException("Input for updateAllocation is invalid.");
        }

        final Allocation allocation = builder.build();
        final AllocationEntity entity = ao.get(AllocationEntity.class, allocation.getId());
        if (entity == null) {
            throw new IllegalArgumentException("Allocation not found.");
        }
        // From here to the save call, fields are only set on the entity; nothing reaches the
        // database until save runs.
        entity.setPlanItemId(allocation.getPlanItemId());
        entity.setPlanItemType(allocation.getPlanItemType());
        entity.setScopeId(allocation.getScopeId());
        entity.setScopeType(allocation.getScopeType());
        entity.setAssigneeKey(allocation.getAssigneeKey());
        entity.setAssigneeType(allocation.getAssigneeType());
        entity.setDescription(allocation.getDescription());
        entity.setCommitment(allocation.getCommitment());
        entity.setSecondsPerDay(allocation.getSecondsPerDay());
        entity.setIncludeNonWorkingDays(allocation.isIncludeNonWorkingDays());
        entity.setUpdatedBy(allocation.getUpdatedBy());
        entity.setUpdated(systemTime.currentSystemTime().toDate());
        entity.setStartTime(allocation.getStartDate().toDate());
        entity.setStartClock(getStartClock(allocation));
        entity.setEndTime(allocation.getEndDate().toDate());
        entity.setRecurrenceEndDate(isRecurenceEndDate(allocation) ? allocation.getRecurrenceEndDate().toDate() : allocation.getEndDate().toDate());
        // Unlike createAllocation, a null rule keeps the rule already stored instead of resetting
        // it to NEVER.
        entity.setRule(allocation.getRule() != null ? allocation.getRule() : entity.getRule());
        entity.save();

        return planningAOMapper.toAllocation(entity);
    }

    /**
     * Gives the daily start time as a 24-hour "HH:mm" string, so 9:05 in the morning becomes
     * "09:05"; with no start time per day the value is "00:00".
     */
    private String getStartClock(final Allocation allocation) {
        return allocation.getStartTimePerDay() != null ?
                allocation.getStartTimePerDay().toString(DateTimeFormat.forPattern("HH:mm")) : "00:00";
    }

    /**
     * We only care about the recurrence end date/time if the rule is not
     * never and that the recurrence enddate is set.
     * When not we will use the endDate/time of the allocation
     */
    private boolean isRecurenceEndDate(final Allocation allocation) {
        return allocation.getRecurrenceEndDate() != null && allocation.getRule() != null && allocation.getRule() != RecurrenceRule.NEVER;
    }

    @Override
    public boolean deleteAllocation(final int allocationId) {
        final AllocationEntity entity = ao.get(AllocationEntity.class, allocationId);
        if (entity == null) {
            throw new IllegalArgumentException("Allocation not found.");
        }
        // The approval and its log rows are removed before the allocation because a
        // PlanApprovalEntity points back to its allocation, and deleting the allocation first
        // would leave those rows referring to a missing row.
        final PlanApprovalEntity planApprovalEntity = getWorkflowEntity(allocationId);
        // getWorkflowEntity returns null both when there is no approval and when there are
        // several, so only a single approval is deleted here.
        if (planApprovalEntity != null) {
            ao.delete(planApprovalEntity);
        }
        ao.deleteWithSQL(PlanApprovalLogEntity.class, PlanApprovalLogEntity.Columns.ALLOCATION_ID + " = ?", allocationId);
        ao.delete(entity);
        return true;
    }

    @Override
    public boolean deleteAllocations(final long scopeId, final ScopeType scopeType, final String assigneeKey, final AssigneeType assigneeType) {
        final Set<Allocation> allocationsForScope = getAllocationsForScopeAndAssignee(scopeId, scopeType, assigneeKey, assigneeType);
        return deleteAllocations(allocationsForScope);
    }

    @Override
    public boolean deleteAllocations(final long scopeId, final ScopeType scopeType) {
        final Set<Allocation> allocationsForScope = getAllocationsForScope(scopeId, scopeType);
        return deleteAllocations(allocationsForScope);
    }

    @Override
    public boolean deleteAllocations(final long planItemId, final PlanItemType planItemType, final ScopeType scopeType) {
        return deleteAllocations(getAllocationsForPlanItem(planItemId, planItemType, scopeType));
    }

    @Override
    public Allocation getAllocation(final int allocationId) {
        final AllocationEntity entity = ao.get(AllocationEntity.class, allocationId);
        return planningAOMapper.toAllocation(entity);
    }

    @Override
    public Set<Allocation> getAllocationsForAssignee(final String assigneeKey, final AssigneeType assigneeType, final Pair<LocalDate, LocalDate> duration) {
        final List<Object> parameters = Lists.newArrayList();
        final StringBuilder stringBuilder = new StringBuilder(
                AllocationEntity.Columns.ASSIGNEE_KEY + EQUALS_AND +
                AllocationEntity.Columns.ASSIGNEE_TYPE + EQUALS_AND
        );
        parameters.add(assigneeKey);
        parameters.add(assigneeType);
        constructQueryString(stringBuilder, parameters, duration);
        return findAllocationsWithApprovals(stringBuilder.toString(), parameters.toArray());
    }

    @Override
    public Set<Allocation> getAllocationsForAssigneeType(final AssigneeType assigneeType) {
        Set<Allocation> allocations = Sets.newHashSet();
        // Selects every column in Columns so that each field is loaded onto the streamed entities.
        Query query = Query.select(StringUtils.join(AllocationEntity.Columns.values(), ","))
                .where(AllocationEntity.Columns.ASSIGNEE_TYPE + " = ?", assigneeType);
        ao.stream(AllocationEntity.class, query, allocationEntity -> allocations.add(planningAOMapper.toAllocation(allocationEntity)));
        return allocations;
    }

    @Override
    public Set<Allocation> getAllocationsForPlanItem(final long planItemId, final PlanItemType planItemType, final Pair<LocalDate, LocalDate> duration) {
        return getAllocationsForPlanItems(Sets.newHashSet(planItemId), planItemType, duration);
    }

    @Override
    public Set<Allocation> getAllocationsForPlanItem(final long planItemId, final PlanItemType planItemType, final ScopeType scopeType) {
        final AoQueryWhereClause whereClause = AoQueryWhereClause
                .where()
                .fieldEqualTo(AllocationEntity.Columns.PLAN_ITEM_ID.name(), planItemId)
                .fieldEqualTo(AllocationEntity.Columns.PLAN_ITEM_TYPE.name(), planItemType)
                .fieldEqualTo(AllocationEntity.Columns.SCOPE_TYPE.name(), scopeType);
        return findAllocationsWithApprovals(whereClause.template(), whereClause.parameters());
    }

    @Override
    public Set<Allocation> getAllocationsForScope(final long scopeId, final ScopeType scopeType, final Pair<LocalDate, LocalDate> duration) {
        final List<Object> parameters = Lists.newArrayList();
        final StringBuilder stringBuilder = new StringBuilder(
                AllocationEntity.Columns.SCOPE_ID + EQUALS_AND +
                AllocationEntity.Columns.SCOPE_TYPE + EQUALS_AND
        );
        parameters.add(scopeId);
        parameters.add(scopeType);
        constructQueryString(stringBuilder, parameters, duration);
        return findAllocationsWithApprovals(stringBuilder.toString(), parameters.toArray());
    }

    @Override
    public Set<Allocation> getAllocationsForScope(final long scopeId, final ScopeType scopeType) {
        AoQueryWhereClause whereClause = AoQueryWhereClause
                .where()
                .fieldEqualTo(AllocationEntity.Columns.SCOPE_ID.name(), scopeId)
                .fieldEqualTo(AllocationEntity.Columns.SCOPE_TYPE.name(), scopeType);
        return findAllocationsWithApprovals(whereClause.template(), whereClause.parameters());
    }

    @Override
    public Set<Allocation> getAllocationsForScopeTypeAndAssigneeType(final ScopeType scopeType, final AssigneeType assigneeType) {
        AoQueryWhereClause whereClause = AoQueryWhereClause
                .where()
                .fieldEqualTo(AllocationEntity.Columns.SCOPE_TYPE.name(), scopeType)
                .fieldEqualTo(AllocationEntity.Columns.ASSIGNEE_TYPE.name(), assigneeType);
        return findAllocationsWithApprovals(whereClause.template(), whereClause.parameters());
    }

    @Override
    public Set<Allocation> getAllocationsForScopeAndAssignee(final long scopeId, final ScopeType scopeType, final String assigneeKey, final AssigneeType assigneeType) {
        AoQueryWhereClause whereClause = AoQueryWhereClause
                .where()
                .fieldEqualTo(AllocationEntity.Columns.SCOPE_ID.name(), scopeId)
                .fieldEqualTo(AllocationEntity.Columns.SCOPE_TYPE.name(), scopeType)
                .fieldEqualTo(AllocationEntity.Columns.ASSIGNEE_KEY.name(), assigneeKey)
                .fieldEqualTo(AllocationEntity.Columns.ASSIGNEE_TYPE.name(), assigneeType);
        return findAllocationsWithApprovals(whereClause.template(), whereClause.parameters());
    }

    @Override
    public Set<Allocation> getAllocations(@Nonnull final PlanQuery planQuery) {
        if (planQuery == null) {
            throw new IllegalArgumentException("PlanQuery input must not be null.");
        }
        Set<Allocation> allocations = Sets.newHashSet();
        for (PlanQuery partitionedQuery : planQuery.partition(999)) {
            allocations.addAll(getAllocations(partitionedQuery.getAOQuery()));
        }
        return allocations;
    }

    private Set<Allocation> getAllocations(final AllocationAOQuery query) {
        return query.isIncludeApprovals() ? findAllocationsWithApprovals(query.getQueryString(), query.getQueryParams()) :
                findAllocations(query.getQueryString(), query.getQueryParams());
    }

    @Override
    public boolean haveAllocationsChanged(final Set<String> assigneeKeys, final Set<Integer> allocationIds, @Nonnull final Pair<LocalDate, LocalDate> duration, @Nonnull final DateTime lastSeen, @Nonnull final String loggedInUserKey) {
        if (duration == null) {
            throw new IllegalArgumentException("Argument duration must not be null");
        }
        if (lastSeen == null) {
            throw new IllegalArgumentException("Argument lastSeen must not be null");
        }
        if (StringUtils.isBlank(loggedInUserKey)) {
            throw new IllegalArgumentException("Argument loggedInUserKey must not be blank");
        }
        return hasDeletedAllocations(allocationIds) || hasUpdatedAllocations(assigneeKeys, duration, lastSeen, loggedInUserKey);
    }

    /**
     * Counts how many of the given ids still exist; fewer rows than ids means some were deleted.
     * For example, ids {4, 7, 9} with a count of 2 gives true. A null or empty set gives false
     * without querying.
     */
    private boolean hasDeletedAllocations(final Set<Integer> allocationIds) {
        final StringBuilder sb = new StringBuilder();
        final List<Object> params = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(allocationIds)) {
            sb.append(AllocationEntity.Columns.ID)
                    .append(" IN (")
                    .append(createPlaceHolderString(allocationIds))
                    .append(")");
            params.addAll(allocationIds);
            return allocationIds.size() > doSearchCount(sb, params);
        } else {
            return false;
        }
    }

    /**
     * The conditions are joined with AND in the order the parameters are added, so the
     * placeholders and values stay aligned; the date-window clause comes last.
     */
    private boolean hasUpdatedAllocations(final Set<String> assigneeKeys, final Pair<LocalDate, LocalDate> duration, final DateTime lastSeen, final String loggedInUserKey) {
        final StringBuilder sb = new StringBuilder();
        final List<Object> params = Lists.newArrayList();
        // Restrict to the given assignees
        if (CollectionUtils.isNotEmpty(assigneeKeys)) {
            sb.append(AllocationEntity.Columns.ASSIGNEE_KEY)
                    .append(" IN (")
                    .append(createPlaceHolderString(assigneeKeys))
                    .append(") AND ");
            params.addAll(assigneeKeys);
        }
        // Check that updated by is not the logged in user
        sb.append(AllocationEntity.Columns.UPDATED_BY).append(" <> ? AND ");
        params.add(loggedInUserKey);
        sb.append(AllocationEntity.Columns.UPDATED).append(" > ? AND ");
        params.add(lastSeen.toDate());
        constructQueryString(sb, params, duration);
        return doSearchCount(sb, params) > 0;
    }

    private int doSearchCount(StringBuilder sb, List<Object> params) {
        // Runs a COUNT over AllocationEntity using the built where text and the parameters as an
        // array.
        Query search = Query.select()
                .where(sb.toString(), params.toArray())
                .from(AllocationEntity.class);
        return ao.count(AllocationEntity.class, search);
    }

    @Override
    public Set<Allocation> getAggregatedAllocationsForPlanItemType(final long planItemId, final PlanItemType planItemType, final Pair<LocalDate, LocalDate> duration, final Set<Long> planningIssueIds) {
        final Set<Allocation> aggregatedResult = getAllocationsForPlanItem(planItemId, planItemType, duration);
        if (PlanItemType.PROJECT.equals(planItemType)) {
            final ServiceOutcome<ExpandedTempoProject> project = projectRepository.getExpandedProject(planItemId);
            // If the project lookup fails or returns nothing, only the project's own allocations
            // and any issue allocations are returned.
            if (project.isValid() && project.get() != null) {
                aggregatedResult.addAll(getAllocationsForPlanItems(getVersionIds(project.get()), PlanItemType.VERSION, duration));
                aggregatedResult.addAll(getAllocationsForPlanItems(getComponentIds(project.get()), PlanItemType.COMPONENT, duration));
            }
        }
        if (planningIssueIds != null && !planningIssueIds.isEmpty()) {
            aggregatedResult.addAll(getAllocationsForPlanItems(planningIssueIds, PlanItemType.ISSUE, duration));
        }
        return aggregatedResult;
    }

    @Override
    public Set<Allocation> getAllocationsForPlanItems(final Set<Long> planItemIds, final PlanItemType planItemType, final Pair<LocalDate, LocalDate> duration) {
        final Set<Allocation> results = Sets.newHashSet();
        if (planItemIds == null) {
            return results;
        }
        // Each chunk of at most 999 ids gets its own query, so no single IN list holds more than
        // 999 placeholders.
        for (List<Long> idsChunk : Lists.partition(Lists.newArrayList(planItemIds), 999)) {
            final List<Object> parameters = Lists.newArrayList();
            final StringBuilder issueIdsQuery = new StringBuilder();
            // The date-window clause is written first here, so its six dates must come before the
            // plan item type and the ids in the parameter list.
            constructQueryString(issueIdsQuery, parameters, duration);
            issueIdsQuery.append(" AND ")
                    .append(AllocationEntity.Columns.PLAN_ITEM_TYPE)
                    .append(" = ? AND ")
                    .append(AllocationEntity.Columns.PLAN_ITEM_ID).append(" IN(")
                    .append(createPlaceHolderString(idsChunk)).append(")");
            parameters.add(planItemType);
            parameters.addAll(idsChunk);
            final Set<Allocation> chunkAllocations = findAllocationsWithApprovals(issueIdsQuery.toString(), parameters.toArray());
            LOGGER.debug("Size of chunk for: " + planItemType + " " + idsChunk + " is: " + chunkAllocations.size());
            results.addAll(chunkAllocations);
        }
        return results;

    }

    private PlanApprovalEntity getWorkflowEntity(int allocationId) {
        // Looks up approvals by allocation id and returns one only when exactly one row matches;
        // zero or several matches give null.
        PlanApprovalEntity[] workflowEntities = ao.find(
                PlanApprovalEntity.class,
                Query.select().where(PlanApprovalEntity.Columns.ALLOCATION_ID + " = ?", allocationId)
        );
        if (workflowEntities != null && workflowEntities.length == 1) {
            return workflowEntities[0];
        }
        return null;
    }

    private Set<Long> getVersionIds(ExpandedTempoProject project) {
        final Set<Long> versionIds = Sets.newHashSet();
        for (TempoProjectVersion version : project.getVersions()) {
            versionIds.add(version.getId());
        }
        return versionIds;
    }

    private Set<Long> getComponentIds(ExpandedTempoProject project) {
        final Set<Long> componentIds = Sets.newHashSet();
        for (TempoProjectComponent component : project.getComponents()) {
            componentIds.add(component.getId());
        }
        return componentIds;
    }

    /**
     * Produces one "?" per element, separated by ", ", so three ids become "?, ?, ?"; callers must
     * not pass an empty iterable, since "IN ()" would result.
     */
    private String createPlaceHolderString(final Iterable<?> ids) {
        return StringUtils.join(Iterables.transform(ids, Functions.constant("?")), ", ");
    }

    /**
     * Appends a parenthesized date-window condition and its six parameters: left, left, right,
     * right, left, left. A row matches when it starts on or after the window start, or ends after
     * it, and also starts before or ends by the window end; or when it starts by the window start
     * and its recurrence end date is later. For a window from day 10 to day 20, a row running days
     * 12 to 14 matches the first part, and a row running days 1 to 3 that recurs until day 15
     * matches the second.
     */
    private void constructQueryString(final StringBuilder stringBuilder, final List<Object> parameters, final Pair<LocalDate,LocalDate> duration) {
        // The outer parentheses keep the OR branches grouped, so the conditions that callers join
        // with AND apply to the whole window test.
        stringBuilder
                .append("(((")
                .append(AllocationEntity.Columns.START_TIME).append(" >= ? OR ")
                .append(AllocationEntity.Columns.END_TIME).append(" > ?) AND (")
                .append(AllocationEntity.Columns.START_TIME).append(" < ? OR ")
                .append(AllocationEntity.Columns.END_TIME).append(" <= ?))");
        parameters.add(duration.getLeft().toDate());
        parameters.add(duration.getLeft().toDate());
        parameters.add(duration.getRight().toDate());
        parameters.add(duration.getRight().toDate());

        // Allocations where periodic end date > startdate

        stringBuilder
                .append(" OR (")
                .append(AllocationEntity.Columns.START_TIME)
                .append(" <= ? AND ")
                .append(AllocationEntity.Columns.RECURRENCE_END_DATE)
                .append(" > ?))");

        parameters.add(duration.getLeft().toDate());
        parameters.add(duration.getLeft().toDate());
    }

    /**
     * Runs the given where template and returns mapped allocations without looking up approvals.
     */
    private Set<Allocation> findAllocations(final String queryString, final Object[] parameters) {
        Query query = Query.select(StringUtils.join(AllocationEntity.Columns.values(), ",")).from(AllocationEntity.class);
        query.where(queryString, parameters);
        Set<Allocation> allocations = Sets.newHashSet();
        ao.stream(AllocationEntity.class, query, allocationEntity -> allocations.add(planningAOMapper.toAllocation(allocationEntity)));
        return allocations;
    }

    /**
     * Find all Allocations and their related approvals
     *
     * @param queryString The query string
     * @param parameters The parameters
     * @return Set of allocations and their approvals.
     */
    private Set<Allocation> findAllocationsWithApprovals(final String queryString, final Object[] parameters) {
        final Query query = Query.select(StringUtils.join(AllocationEntity.Columns.values(), ","))
                .from(AllocationEntity.class)
                .where(queryString, parameters);
        // Entities and their IDs are gathered while streaming so that approvals can then be
        // fetched in one batch instead of one query per allocation.
        final Set<AllocationEntity> allocationEntities = Sets.newHashSet();
        final List<Integer> allocationIds = Lists.newArrayList();
        ao.stream(AllocationEntity.class, query, entity -> onRowRead(allocationEntities, allocationIds, entity));
        final Set<Allocation> allocations = Sets.newHashSet();
        // When no rows match, the approval lookup is skipped and an empty set is returned.
        if (!allocationIds.isEmpty()) {
            final Map<Integer, PlanApproval> approvalsMap = streamPlanApprovalsForAllocations(allocationIds);
            for (AllocationEntity entity : allocationEntities) {
                // Rebuilds each allocation with its approval attached; allocations that have no
                // approval get a null approval from the map lookup.
                final Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder()
                        .allocation(planningAOMapper.toAllocation(entity))
                        .planApproval(approvalsMap.get(entity.getID()));
                allocations.add(builder.build());
            }
        }
        return allocations;
    }

    private void onRowRead(final Set<AllocationEntity> allocationEntities, final List<Integer> allocationIds, final AllocationEntity entity) {
        allocationEntities.add(entity);
        allocationIds.add(entity.getID());
    }

    /**
     * Fetches approvals for the allocation ids in IN-clause chunks of 999 and keys each mapped
     * approval by its allocation's ID; if an allocation has several approvals, the last one
     * streamed stays in the map.
     */
    private Map<Integer, PlanApproval> streamPlanApprovalsForAllocations(final List<Integer> allocationIds) {
        final Map<Integer, PlanApproval> approvalsMap = Maps.newHashMap();
        for (List<Integer> allocationIdsChunk : Iterables.partition(allocationIds, 999)) {
            Query query = new QueryBuilder()
                    .add(new QueryBuilder.InClause(PlanApprovalEntity.Columns.ALLOCATION_ID.name(), allocationIdsChunk))
                    .build(StringUtils.join(PlanApprovalEntity.Columns.values(), ","));
            ao.stream(PlanApprovalEntity.class, query, approvalEntity -> approvalsMap.put(approvalEntity.getAllocation().getID(),
                    planningAOMapper.toPlanApproval(approvalEntity)));
        }
        return approvalsMap;
    }

    /**
     * Calls deleteAllocation for each allocation in turn; if any call throws, the loop stops, and
     * the allocations already handled have had their delete calls made.
     */
    private boolean deleteAllocations(final Set<Allocation> allocations) {
        boolean allExisted = true;
        for (Allocation allocation : allocations) {
            if (!deleteAllocation(allocation.getId())) {
                allExisted = false;
            }
        }
        return allExisted;
    }
}
