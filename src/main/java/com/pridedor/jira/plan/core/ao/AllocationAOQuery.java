/*
 * Turns a PlanQuery into a parameterised WHERE clause for allocation rows, made of a template
 * string and an Object array whose order matches the ? placeholders. The constructor builds both
 * at once by running the clause builders in a fixed order: id, assignee, plan item, scope, then
 * dates. Every optional clause ends with AND, so the date-overlap clause, which is always appended
 * and comes last, is what closes the chain; any reordering must keep it last. The includeApprovals
 * flag is copied from the query and left out of the clause, for callers to read on its own.
 */
package com.pridedor.jira.plan.core.ao;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class AllocationAOQuery {

    private static final String EQUALS_AND = " = ? AND ";
    private static final String AND = " AND ";
    private static final String IN = " IN ";

    private String queryString;
    private Object[] queryParams;
    private boolean includeApprovals;

    public AllocationAOQuery(PlanQuery planQuery) {
        Pair<String, Object[]> queryStringAndParams = constructQueryStringAndParams(planQuery);
        this.queryString = queryStringAndParams.getLeft();
        this.queryParams = queryStringAndParams.getRight();
        this.includeApprovals = planQuery.isIncludeApprovals();
    }

    public String getQueryString() {
        return queryString;
    }

    public Object[] getQueryParams() {
        return queryParams;
    }

    public boolean isIncludeApprovals() {
        return includeApprovals;
    }

    /**
     * Placeholders and params share one builder and one list, so each clause builder must add its
     * params in the same order it writes its question marks; a query that has only a duration
     * yields just the date clause.
     */
    private Pair<String, Object[]> constructQueryStringAndParams(PlanQuery planQuery) {
        List<Object> params = Lists.newArrayList();

        StringBuilder queryString = new StringBuilder();
        addIdClause(planQuery, queryString, params);
        addAssigneeClauses(planQuery, queryString, params);
        addPlanItemClauses(planQuery, queryString, params);
        addScopeClauses(planQuery, queryString, params);
        addDateClauses(planQuery, queryString, params);

        return Pair.of(queryString.toString(), params.toArray());
    }

    private void addIdClause(PlanQuery planQuery, StringBuilder queryString, List<Object> params) {

        if (CollectionUtils.isNotEmpty(planQuery.getAllocationIds())) {
            // For allocation ids {5, 7} this writes "ID IN (?, ?) AND " and adds 5 then 7; a null
            // or empty id collection adds nothing.
            queryString.append(AllocationEntity.Columns.ID).append(IN).append("(").append(createPlaceHolderString(planQuery.getAllocationIds())).append(")").append(AND);
            params.addAll(planQuery.getAllocationIds());
        }
    }

    private void addAssigneeClauses(PlanQuery planQuery, StringBuilder queryString, List<Object> params) {
        if (CollectionUtils.isNotEmpty(planQuery.getAssigneeKeys())) {
            queryString.append(AllocationEntity.Columns.ASSIGNEE_KEY).append(IN).append("(").append(createPlaceHolderString(planQuery.getAssigneeKeys())).append(")").append(AND);
            params.addAll(planQuery.getAssigneeKeys());
        }

        if (planQuery.getAssigneeType() != null) {
            queryString.append(AllocationEntity.Columns.ASSIGNEE_TYPE);
            queryString.append(EQUALS_AND);
            params.add(planQuery.getAssigneeType());
        }
    }

    private void addPlanItemClauses(PlanQuery planQuery, StringBuilder queryString, List<Object> params) {
        // When both issue and project ids are given, the two kinds are ORed inside one
        // parenthesised group so a row can match either; for example issues {10} and projects {3,
        // 4} give "((PLAN_ITEM_TYPE = ? AND PLAN_ITEM_ID IN (?)) OR (PLAN_ITEM_TYPE = ? AND
        // PLAN_ITEM_ID IN (?, ?))) AND " with params ISSUE, 10, PROJECT, 3, 4.
        if (CollectionUtils.isNotEmpty(planQuery.getIssueIds()) && CollectionUtils.isNotEmpty(planQuery.getProjectIds())) {
            queryString.append("((");

            queryString.append(AllocationEntity.Columns.PLAN_ITEM_TYPE).append(EQUALS_AND);
            params.add(PlanItemType.ISSUE);
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_ID)
                    .append(IN)
                    .append("(").append(createPlaceHolderString(planQuery.getIssueIds())).append(")");
            params.addAll(planQuery.getIssueIds());

            queryString.append(") OR (");
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_TYPE).append(EQUALS_AND);
            params.add(PlanItemType.PROJECT);
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_ID).
                    append(IN)
                    .append("(").append(createPlaceHolderString(planQuery.getProjectIds())).append(")");
            params.addAll(planQuery.getProjectIds());
            queryString.append("))").append(AND);
        } else if (CollectionUtils.isNotEmpty(planQuery.getIssueIds())) {
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_TYPE).append(EQUALS_AND);
            params.add(PlanItemType.ISSUE);
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_ID)
                    .append(IN)
                    .append("(").append(createPlaceHolderString(planQuery.getIssueIds())).append(")").append(AND);
            params.addAll(planQuery.getIssueIds());
        } else if (CollectionUtils.isNotEmpty(planQuery.getProjectIds())) {
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_TYPE).append(EQUALS_AND);
            params.add(PlanItemType.PROJECT);
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_ID).
                    append(IN).
                    append("(").append(createPlaceHolderString(planQuery.getProjectIds())).append(")").append(AND);
            params.addAll(planQuery.getProjectIds());
        }

        // These two filters are ANDed with whatever the id branch wrote, so a plan item type list
        // or a single plan item id can only narrow the id match further.
        if (CollectionUtils.isNotEmpty(planQuery.getPlanItemTypes())) {
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_TYPE).append(IN).append("(").append(createPlaceHolderString(planQuery.getPlanItemTypes())).append(")").append(AND);
            params.addAll(planQuery.getPlanItemTypes());

        }
        if (planQuery.getPlanItemId() != null) {
            queryString.append(AllocationEntity.Columns.PLAN_ITEM_ID).append(EQUALS_AND);
            params.add(planQuery.getPlanItemId());
        }
    }

    private void addScopeClauses(PlanQuery planQuery, StringBuilder queryString, List<Object> params) {
        if (planQuery.getScopeType() != null) {
            queryString.append(AllocationEntity.Columns.SCOPE_TYPE).append(EQUALS_AND);
            params.add(planQuery.getScopeType());
        }
        if (planQuery.getScopeId() != null) {
            queryString.append(AllocationEntity.Columns.SCOPE_ID).append(EQUALS_AND);
            params.add(planQuery.getScopeId());
        }
    }

    private void addDateClauses(PlanQuery planQuery, StringBuilder queryString, List<Object> params) {
        // A null duration, or a null date inside it, throws a NullPointerException below, so every
        // PlanQuery passed here must carry both dates.
        Pair<LocalDate, LocalDate> duration = planQuery.getDuration();
        // A row matches when its own span overlaps the window, ending after the start and starting
        // before the end, or when it ended on or before the window start but its recurrence end
        // date falls after that start. Under SQL comparison rules a null recurrence end date never
        // satisfies the second branch. For a window from F to T the four params are F, T, F, F in
        // that order.
        queryString
                .append("((")
                .append(AllocationEntity.Columns.END_TIME)
                .append(" > ? AND ")
                .append(AllocationEntity.Columns.START_TIME)
                .append(" < ?) OR (")
                .append(AllocationEntity.Columns.END_TIME)
                .append(" <= ? AND ")
                .append(AllocationEntity.Columns.RECURRENCE_END_DATE)
                .append(" > ?))");
        params.add(duration.getLeft().toDate());
        params.add(duration.getRight().toDate());
        params.add(duration.getLeft().toDate());
        params.add(duration.getLeft().toDate());

        // The date clause does not end in AND, so this optional filter writes its own leading AND;
        // because the test is ">=", rows updated exactly at updatedFrom are included.
        if (planQuery.getUpdatedFrom() != null) {
            queryString.append(AND).append(AllocationEntity.Columns.UPDATED).append(" >= ? ");
            params.add(planQuery.getUpdatedFrom().toDate());
        }
    }

    /**
     * Emits one ? per element joined by commas, so three ids give "?, ?, ?"; every caller checks
     * that the collection is non-empty before calling it.
     */
    private String createPlaceHolderString(Iterable<?> ids) {
        return StringUtils.join(Iterables.transform(ids, Functions.constant("?")), ", ");
    }
}
