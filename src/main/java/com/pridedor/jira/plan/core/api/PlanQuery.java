/*
 * Carries the filter criteria for fetching allocations: allocation ids, assignee keys, issue and
 * project ids, plan item types, scope, a date window, an updated-from date and two flags.
 * Instances come only from the nested Builder, because the constructor is private; build() fills
 * in a missing start or end date before the constructor stores both as a duration pair.
 * partition() turns one query into several narrower copies by going back through Builder.query(),
 * so each copy runs through build() again. getAOQuery() hands the finished query to
 * AllocationAOQuery.
 */
package com.pridedor.jira.plan.core.api;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.ao.AllocationAOQuery;
import com.pridedor.platform.api.annotation.Discouraged;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public final class PlanQuery {
    private final Collection<Integer> allocationIds;
    private final Collection<String> assigneeKeys;
    private final AssigneeType assigneeType;
    private final boolean expandReflections;
    private final Long planItemId;
    private final Set<Long> issueIds;
    private final Set<Long> projectIds;
    private final List<PlanItemType> planItemTypes;
    private final Long scopeId;
    private final ScopeType scopeType;
    /**
     * Start and end as returned by DateUtils.getDuration for the builder's dates; getDateRange
     * reads the right side as an exclusive end.
     */
    private final Pair<LocalDate, LocalDate> duration;
    private final boolean includeApprovals;
    private final LocalDate updatedFrom;

    private PlanQuery(final Builder builder) {
        allocationIds = builder.allocationIds;
        assigneeKeys = builder.assigneeKeys;
        assigneeType = builder.assigneeType;
        expandReflections = builder.expandReflections;
        planItemId = builder.planItemId;
        issueIds = builder.issueIds;
        projectIds = builder.projectIds;
        planItemTypes = builder.planItemTypes;
        scopeId = builder.scopeId;
        scopeType = builder.scopeType;
        // build() fills in whichever of the two builder dates is null before it calls this
        // constructor.
        duration = DateUtils.getDuration(builder.startDate.toDate(), builder.endDate.toDate());
        includeApprovals = builder.includeApprovals;
        updatedFrom = builder.updatedFrom;
    }

    public Collection<Integer> getAllocationIds() {
        // A null collection reads as an empty list, so callers and query() copies see an empty
        // list here. The getters for issue ids, project ids and plan item types below return their
        // fields as stored.
        return allocationIds != null ? allocationIds : Collections.emptyList();
    }

    public Collection<String> getAssigneeKeys() {
        return assigneeKeys != null ? assigneeKeys : Collections.emptyList();
    }

    public AssigneeType getAssigneeType() {
        return assigneeType;
    }

    public boolean isExpandReflections() {
        return expandReflections;
    }

    public Long getPlanItemId() {
        return planItemId;
    }

    /**
     * May be null, either because it was never set or because planItemType(null) cleared it.
     */
    public List<PlanItemType> getPlanItemTypes() {
        return planItemTypes;
    }

    public Long getScopeId() {
        return scopeId;
    }

    public ScopeType getScopeType() {
        return scopeType;
    }

    @Discouraged(reason = "useDateRange")
    public Pair<LocalDate, LocalDate> getDuration() {
        return duration;
    }

    /**
     * Builds the range from duration with its right side as the exclusive end, the same convention
     * Builder.dateRange uses when it stores getEndExclusive() as endDate.
     */
    public LocalDateRange getDateRange() {
        return LocalDateRange.withEndExclusive(duration);
    }

    public LocalDate getUpdatedFrom() {
        return updatedFrom;
    }

    /**
     * Returns the stored set itself, which may be null; Builder.query() puts this same instance
     * into the copy.
     */
    public Set<Long> getIssueIds() {
        return issueIds;
    }

    public Set<Long> getProjectIds() {
        return projectIds;
    }

    public boolean isIncludeApprovals() {
        return includeApprovals;
    }

    public AllocationAOQuery getAOQuery() {
        return new AllocationAOQuery(this);
    }

    /**
     * Partitions this PlanQuery into multiple queries where collection of issue ids and assignee keys is a collection with maximum maxClauseSize elements
     * @param maxClauseSize the maximum size of the partitioned collections created
     * @return a List of PlanQueries which when run, the union of their groups of returned Allocations returns the Allocations from this PlanQuery.
     */
    public List<PlanQuery> partition(final int maxClauseSize) {
        // Splits by issue ids first, then splits each result by assignee keys, so the counts
        // multiply. With 250 issue ids, 120 keys and maxClauseSize 100, the first pass gives 3
        // queries (100, 100 and 50 ids) and the second turns each into 2 (100 and 20 keys), 6 in
        // all. A query whose collection is empty or null passes through as the same instance.
        List<PlanQuery> planQueries = Lists.newArrayList(this);
        planQueries = partition(planQueries, byIssueIds(maxClauseSize));
        planQueries = partition(planQueries, byAssigneeKey(maxClauseSize));
        return planQueries;
    }

    /**
     * Applies the splitting function to every query and flattens the resulting lists, keeping
     * their order.
     */
    private List<PlanQuery> partition(final List<PlanQuery> planQueries, final Function<PlanQuery, List<PlanQuery>> by) {
        return planQueries.stream().map(by).flatMap(Collection::stream).collect(Collectors.toList());
    }

    private Function<PlanQuery, List<PlanQuery>> byAssigneeKey(final int maxClauseSize) {
        return planQuery -> {
            // Nothing to split, so the query is kept as it is.
            if(CollectionUtils.isEmpty(planQuery.getAssigneeKeys())) return Lists.newArrayList(planQuery);
            // Iterables.partition yields consecutive lists of maxClauseSize keys, the last
            // possibly shorter, and needs maxClauseSize above zero. Each chunk replaces the keys
            // in a full copy made through query(), and build() then runs again on the copied
            // dates.
            return Lists.newArrayList(Iterables.partition(planQuery.getAssigneeKeys(), maxClauseSize)).stream().map(partition ->
                new PlanQuery.Builder().query(planQuery).assigneeKeys(partition).build()).collect(Collectors.toList());
        };
    }

    private Function<PlanQuery, List<PlanQuery>> byIssueIds(final int maxClauseSize) {
        return planQuery -> {
            if(CollectionUtils.isEmpty(planQuery.getIssueIds())) return Lists.newArrayList(planQuery);
            // Works like the assignee split, but issueIds come from a HashSet, so which ids share
            // a chunk follows that set's iteration order. The Builder copies each chunk back into
            // a new HashSet.
            return Lists.newArrayList(Iterables.partition(planQuery.getIssueIds(), maxClauseSize)).stream().map(partition ->
                new PlanQuery.Builder().query(planQuery).issueIds(partition).build()).collect(Collectors.toList());
        };
    }

    /**
     * Mutable holder for every query field. Setters overwrite, so the later call wins. Fields stay
     * null or false until they are set, and build() fills in the dates.
     */
    @SuppressWarnings({"NullableProblems", "UnstableApiUsage"})
    public static class Builder {
        private Collection<Integer> allocationIds;
        private Collection<String> assigneeKeys;
        private AssigneeType assigneeType;
        private boolean expandReflections;
        private Long planItemId;
        private Set<Long> issueIds;
        private Set<Long> projectIds;
        private List<PlanItemType> planItemTypes;
        private Long scopeId;
        private ScopeType scopeType;
        private LocalDate startDate;
        private LocalDate endDate;
        private boolean includeApprovals;
        private LocalDate updatedFrom;

        public Builder allocationIds(final Collection<Integer> allocationIds) {
            this.allocationIds = allocationIds;
            return this;
        }

        public Builder assigneeKeys(final Collection<String> assigneeKeys) {
            this.assigneeKeys = assigneeKeys;
            return this;
        }

        public Builder assigneeType(final AssigneeType assigneeType) {
            this.assigneeType = assigneeType;
            return this;
        }

        public Builder expandReflections(final boolean expandReflections) {
            this.expandReflections = expandReflections;
            return this;
        }

        public Builder planItemId(final Long planItemId) {
            this.planItemId = planItemId;
            return this;
        }

        public Builder issueIds(final Collection<Long> issueIds) {
            // Copies into a new HashSet, which drops duplicates and order.
            this.issueIds = Sets.newHashSet(issueIds);
            return this;
        }

        public Builder projectIds(final Collection<Long> projectIds) {
            this.projectIds = Sets.newHashSet(projectIds);
            return this;
        }

        public Builder planItemType(final PlanItemType planItemType) {
            // A null type clears the list to null rather than to an empty list, and
            // getPlanItemTypes returns that null unchanged.
            if (planItemType != null) {
                planItemTypes = Lists.newArrayList(planItemType);
            } else {
                planItemTypes = null;
            }
            return this;
        }

        public Builder planItemTypes(final List<PlanItemType> planItemTypes) {
            this.planItemTypes = planItemTypes;
            return this;
        }

        public Builder scopeId(final Long scopeId) {
            this.scopeId = scopeId;
            return this;
        }

        public Builder scopeType(final ScopeType scopeType) {
            this.scopeType = scopeType;
            return this;
        }

        @Discouraged(reason = "use dateRange")
        public Builder startDate(final LocalDate startDate) {
            this.startDate = startDate;
            return this;
        }

        @Discouraged(reason = "use dateRange")
        public Builder endDate(final LocalDate endDate) {
            this.endDate = endDate;
            return this;
        }

        // Sets both dates from the range, with the end exclusive; a later startDate or endDate
        // call overrides one side.
        public Builder dateRange(LocalDateRange dateRange) {
            this.startDate = dateRange.getStartInclusive();
            this.endDate = dateRange.getEndExclusive();
            return this;
        }

        public Builder includeApprovals(final boolean includeApprovals) {
            this.includeApprovals = includeApprovals;
            return this;
        }


        public Builder updatedFrom(final LocalDate updatedFrom) {
            this.updatedFrom = updatedFrom;
            return this;
        }

        // Copies every field of an existing query, with the dates read from getDuration(). Null
        // allocation ids and assignee keys arrive as empty lists through the getters. The issue
        // id, project id and type collections are shared with the source, not copied.
        public Builder query(final PlanQuery query) {
            this.allocationIds = query.getAllocationIds();
            this.assigneeKeys = query.getAssigneeKeys();
            this.assigneeType = query.getAssigneeType();
            this.expandReflections = query.isExpandReflections();
            this.planItemId = query.getPlanItemId();
            this.issueIds = query.getIssueIds();
            this.projectIds = query.getProjectIds();
            this.planItemTypes = query.getPlanItemTypes();
            this.scopeId = query.getScopeId();
            this.scopeType = query.getScopeType();
            this.startDate = query.getDuration().getLeft();
            this.endDate = query.getDuration().getRight();
            this.includeApprovals = query.isIncludeApprovals();
            this.updatedFrom = query.getUpdatedFrom();
            return this;
        }

        // Sets only what an allocation carries: a one-key assignee set, a one-item type list,
        // scope, plan item and dates. Allocation ids, issue and project ids, the flags and
        // updatedFrom keep their current values.
        public Builder allocation(final Allocation allocation) {
            this.assigneeKeys = Sets.newHashSet(allocation.getAssigneeKey());
            this.assigneeType = allocation.getAssigneeType();
            this.planItemId = allocation.getPlanItemId();
            this.planItemTypes = Lists.newArrayList(allocation.getPlanItemType());
            this.scopeId = allocation.getScopeId();
            this.scopeType = allocation.getScopeType();
            this.startDate = allocation.getStartDate();
            this.endDate = allocation.getEndDate();
            return this;
        }

        public PlanQuery build() {
            // Fills missing dates from today or from the other bound, one month apart. With
            // neither set, the window runs from today to today plus one month. With only a start,
            // the end is start plus one month; with only an end, the start is end minus one month.
            // Joda clamps month arithmetic, so day 31 plus one month lands on the last day of a
            // shorter month. Only when both are given do they pass through the DateUtils safe
            // start and end methods. The chosen dates are written back into the builder, so a
            // second build() on it takes the both-set branch.
            final LocalDate today = LocalDate.now();
            if (startDate == null && endDate == null) {
                startDate = today;
                endDate = today.plusMonths(1);
            } else if (endDate == null) {
                endDate = startDate.plusMonths(1);
            } else if (startDate == null) {
                startDate = endDate.minusMonths(1);
            } else {
                startDate = DateUtils.getSafeStartDate(startDate);
                endDate = DateUtils.getSafeEndDate(endDate);

            }
            return new PlanQuery(this);
        }
    }
}
