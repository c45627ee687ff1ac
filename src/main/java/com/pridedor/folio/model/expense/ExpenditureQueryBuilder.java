/*
 * Fluent builder for expenditure queries, which adds clauses to the state inherited from
 * AbstractQueryBuilder (the where clause, parameters, ordering, distinct flag and selected
 * fields). Each method adds its condition and returns this, so calls chain and conditions add up
 * in call order. The expenditure kind is expressed as a pair of ACTUAL and REVENUE equality
 * conditions, and withType picks the pair from an ExpenditureCollectionType. Some methods name
 * columns by literal strings instead of ExpenditureAO constants.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Joiner;

import java.util.Date;
import java.util.List;

public class ExpenditureQueryBuilder extends AbstractQueryBuilder {

    protected ExpenditureQueryBuilder() {
    }

    /**
     * The field names are joined with commas, so ("ID", "NAME") becomes "ID,NAME".
     */
    protected ExpenditureQueryBuilder(String... fields) {
        this.fields = Joiner.on(",").join(fields);
    }

    public static ExpenditureQueryBuilder query() {
        return new ExpenditureQueryBuilder();
    }

    public static ExpenditureQueryBuilder query(String... fields) { return new ExpenditureQueryBuilder(fields); }

    /**
     * Each of the four kind methods adds two conditions, one per flag, so calling two of them in
     * one query requires both flag values at once.
     */
    public ExpenditureQueryBuilder isBudget() {
        addEqualWhereClause(ExpenditureAO.REVENUE, false);
        addEqualWhereClause(ExpenditureAO.ACTUAL, false);
        return this;
    }

    public ExpenditureQueryBuilder isActual() {
        addEqualWhereClause(ExpenditureAO.REVENUE, false);
        addEqualWhereClause(ExpenditureAO.ACTUAL, true);
        return this;
    }

    public ExpenditureQueryBuilder isPlannedRevenue() {
        addEqualWhereClause(ExpenditureAO.REVENUE, true);
        addEqualWhereClause(ExpenditureAO.ACTUAL, false);
        return this;
    }

    public ExpenditureQueryBuilder isRevenue() {
        addEqualWhereClause(ExpenditureAO.REVENUE, true);
        addEqualWhereClause(ExpenditureAO.ACTUAL, true);
        return this;
    }

    public ExpenditureQueryBuilder forFolio(Long folioId) {
        addEqualWhereClause(ExpenditureAO.FOLIO_ID, folioId);
        return this;
    }

    public ExpenditureQueryBuilder inTeam(Integer teamId) {
        addEqualWhereClause("EXTERNAL_TEAM_ID", teamId);
        return this;
    }

    public ExpenditureQueryBuilder withBaseline(Long baselineId) {
        addEqualWhereClause(ExpenditureAO.BASELINE_ID, baselineId);
        return this;
    }

    public ExpenditureQueryBuilder withNotNullBaseline() {
        addNotNullWhereClause(ExpenditureAO.BASELINE_ID);
        return this;
    }

    /**
     * Passes null on as the value to compare BASELINE_ID against.
     */
    public ExpenditureQueryBuilder withNoBaseline() {
        return withBaseline(null);
    }

    public ExpenditureQueryBuilder withCategory(ExpenseCategory category) {
        addEqualWhereClause(ExpenditureAO.CATEGORY, category);
        return this;
    }

    public ExpenditureQueryBuilder withStartDate(Date date) {
        addEqualWhereClause("START_DATE",date);
        return this;
    }

    public ExpenditureQueryBuilder isDistinct() {
        this.distinct = true;
        return this;
    }

    /**
     * The type must be non-null, because equals is called on it.
     */
    public ExpenditureQueryBuilder withType(ExpenditureCollectionType type) {
        if (type.equals(ExpenditureCollectionType.BUDGET)) {
            isBudget();
        } else if (type.equals(ExpenditureCollectionType.ACTUAL)) {
            isActual();
        } else if (type.equals(ExpenditureCollectionType.REVENUE)) {
            isRevenue();
        } else if (type.equals(ExpenditureCollectionType.PLANNED)) {
            isPlannedRevenue();
        }
        return this;
    }

    /**
     * Replaces any ordering set earlier, so only the last call counts.
     */
    public ExpenditureQueryBuilder orderASCBy(String orderBy) {
        this.orderBy = orderBy + " ASC";
        return this;
    }

    public ExpenditureQueryBuilder withMember(String member) {
        addEqualWhereClause("MEMBER", member);
        return this;
    }

    /**
     * Matches rows whose MEMBER column differs from the literal "unassigned".
     */
    public ExpenditureQueryBuilder isAssignedMember() {
        addNotEqualWhereClause("MEMBER", "unassigned");
        return this;
    }

    public ExpenditureQueryBuilder withRoles(List<Integer> roleIds) {
        withInClause("TEAM_ROLE_ID", roleIds);
        return this;
    }

    /**
     * Writes its condition text straight after the inherited prefix and binds no parameter.
     */
    public ExpenditureQueryBuilder hasLabels() {
        whereClause.append(prefix).append(ExpenditureAO.LABELS + " IS NOT NULL");
        return this;
    }

    /**
     * Joins with a hard-coded AND, so another condition must already be in the where clause; the
     * date is bound as a parameter.
     */
    protected ExpenditureQueryBuilder startDateNotLaterThanClause(Date date) {
        whereClause.append(" AND START_DATE <= ? ");
        params.add(date);
        return this;
    }

    protected ExpenditureQueryBuilder withInClause(String field, List values) {
        setInClause(field, values);
        return this;
    }

    protected ExpenditureQueryBuilder notDeleted() {
        addNotDeletedWhereClause();
        return this;
    }

    public ExpenditureQueryBuilder deleted() {
        addDeletedWhereClause();
        return this;
    }

    public ExpenditureQueryBuilder withNotNullTeamMemberId() {
        addNotNullWhereClause("EXTERNAL_TEAM_MEMBER_ID");
        return this;
    }

    public ExpenditureQueryBuilder usingUserRates() {
        addEqualWhereClause("APPLY_USER_RATES", true);
        return this;
    }
}
