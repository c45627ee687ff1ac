/*
 * Holds general message keys used across folio and portfolio labels, with one string per constant,
 * covering dates, money, effort, team, categories and report names. The key is passed to the
 * constructor and returned unchanged by getKey, so each constant stands for exactly one key.
 * Unlike the cost and revenue enums, these constants do not depend on the folio kind. Several keys
 * here also appear in those enums.
 */
package com.pridedor.folio.service.i18n.labels;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum Labels implements LocalizedEnum {
    /**
     * valueOf matches constants by name, and declaration order fixes values() and ordinal().
     * Renaming or moving a constant can therefore change behaviour even when its key stays the
     * same.
     */
    FOLIO("kt.folio.folio"),
    FOLIOS("kt.folio.folios"),
    PORTFOLIO("kt.folio.portfolio"),
    BLUR("kt.folio.wage.blurred"),
    NA("kt.folio.na"),
    NO_VALUES("kt.folio.no.values"),
    /**
     * Unlike every other key here, this one ends with a dot. The string is stored and returned
     * exactly as written, so keep the trailing dot if the literal is edited.
     */
    GOTO("kt.folio.overview.goto."),
    /**
     * WAGE and COST_RATE carry the same key, so both resolve to the same text; editing one literal
     * alone would split them.
     */
    WAGE("kt.folio.wage"),
    ALLOCATION("kt.folio.allocation"),
    EFFORT("kt.folio.effort"),
    PLANNED_EFFORT("kt.scope.planned.effort"),

    PLANNED_COST("kt.folio.planned.cost"),
    PLANNED_EFFORT_COST("kt.folio.planned.effort.cost"),

    PLANNED_REVENUE("kt.folio.planned.revenue"),
    PLANNED_EFFORT_REVENUE("kt.folio.planned.effort.revenue"),

    /**
     * Shares its key with WAGE; see that constant.
     */
    COST_RATE("kt.folio.wage"),
    EFFORT_COST("kt.folio.issue.cost"),
    EFFORT_REVENUE("kt.folio.effort.revenue"),

    INDIRECT_EFFORT("kt.folio.indirect.effort"),
    OVERTIME("kt.folio.ot"),
    START_DATE("kt.folio.startdate"),
    END_DATE("kt.folio.enddate"),
    CLOSED_DATE("kt.folio.closed.date"),
    ETC_DATE("kt.folio.etc.date"),
    /**
     * ETC_PERFORMANCE and ETC_KNOWN reuse the keys of ETC and ETCK in the simple cost enum. A
     * change to either key string must be made in both places to keep them matching.
     */
    ETC_PERFORMANCE("kt.folio.etc"),
    ETC_KNOWN("kt.folio.etck"),
    START_DATE_DESC("kt.portfolio.startdate.desc"),
    END_DATE_DESC("kt.portfolio.enddate.desc"),
    /**
     * RECURRENCE_DAYS and DAYS share one key. Equality on the constants tells them apart, but
     * their keys compare equal.
     */
    RECURRENCE_DAYS("kt.folio.calendar.days.label"),
    TEAM_SIZE("kt.folio.team.size"),
    TOLERANCE("kt.folio.overview.tolerance"),
    RESERVE("kt.folio.overview.reserve"),
    DAYS("kt.folio.calendar.days.label"),
    DAYS_SHORT("kt.folio.calendar.days.short"),
    ORIGINAL_ESTIMATE("kt.folio.original.estimate"),
    ORIGINAL_ESTIMATE_SHORT("kt.folio.original.estimate.short"),
    CURRENCY("kt.folio.currency"),
    CURRENCY_MAIN("kt.folio.currency.main"),
    CURRENCY_TARGET("kt.folio.currency.target"),
    FOR("kt.folio.for"),
    FROM("kt.folio.from"),
    TO("kt.folio.to"),
    OF("kt.folio.of"),
    FREQUENCY("kt.folio.frequency"),
    DISPLAY_RESULTS_BY("kt.folio.report.results.by"),
    INTERVAL("kt.folio.interval"),
    OCCURRENCES("kt.folio.occurrences"),
    REPEAT_ON("kt.folio.repeat.on"),
    REPEAT_BY("kt.folio.repeat.by"),
    DESCRIPTION("kt.folio.description"),
    REPORTER("kt.folio.reporter"),
    FORMULA("kt.folio.formula"),
    ACRONYM("kt.folio.acronym"),
    DATE("kt.folio.date"),
    EFFECTIVE_DATE("kt.folio.effective.date"),
    NAME("kt.folio.name.label"),
    MEMBER("kt.folio.member"),
    WORKED_HOURS("kt.folio.workedhours"),
    OVERTIME_HOURS("kt.folio.ot.hours"),
    OVERTIME_RULE("kt.folio.ot.rule"),
    SYNCHRONIZED_WITH_JIRA_WORKLOGS("kt.folio.synch.with.jira"),
    LABEL("kt.folio.label"),
    LABELS("kt.folio.labels"),
    ACCOUNT("kt.folio.account"),
    CATEGORY("kt.folio.category"),

    /**
     * The two revenue categories use keys ending in nonoperating and operating rather than capex
     * and opex, so constant names and key suffixes do not line up one to one.
     */
    CATEGORY_OPEX("kt.expense.category.opex"),
    CATEGORY_CAPEX("kt.expense.category.capex"),
    CATEGORY_FINEX("kt.expense.category.finex"),
    CATEGORY_REVENUE_CAPEX("kt.expense.category.nonoperating"),
    CATEGORY_REVENUE_OPEX("kt.expense.category.operating"),

    AMOUNT("kt.folio.amount"),
    HOURLY_RATE("kt.folio.hourly.rate"),
    EXCHANGE_RATE("kt.folio.xchange.rate"),
    AMORTIZED("kt.folio.amortized"),
    CONSULTING("kt.folio.consulting"),
    SALARY_CAPEX("kt.folio.salaries.capex"),
    SALARY_OPEX("kt.folio.salaries.opex"),
    SALARY("kt.folio.salaries"),
    ISSUES("kt.folio.issues"),
    ISSUE_TYPES("kt.folio.issue.types"),
    ISSUE_KEY("kt.folio.issue.key"),
    ISSUE("kt.folio.issue"),
    SUMMARY("kt.folio.summary"),
    OPERATIONAL("kt.folio.issue.operational"),
    INDIRECT_COSTS("kt.folio.indirect.costs"),
    INDIRECT_REVENUE("kt.folio.indirect.revenue"),
    OTHER_PLANNED_COSTS("kt.folio.other.planned.costs"),
    OTHER_PLANNED_REVENUE("kt.folio.other.planned.revenue"),
    TOTAL("kt.folio.total"),
    ANY("kt.folio.any"),
    OWNER("kt.folio.owner"),
    COMPLETION("kt.folio.portfolio.overview.folio.completion"),
    /**
     * Shares kt.folio.ci with CI in the simple cost enum.
     */
    COMPLETION_RATIO("kt.folio.ci"),
    COMPLETION_RATIO_IN_PORTFOLIO("kt.folio.report.steering.folio.ratio"),
    SCOPE("kt.folio.scope"),
    STATUS("kt.folio.status"),
    FILTER("kt.folio.filter"),
    MEMBERS("kt.folio.team"),
    CAPACITY("kt.team.member.details.capacity"),
    ASSIGNED("kt.folio.assigned"),
    AVAILABLE("kt.folio.available"),
    STARTING_ON("kt.folio.starting.on"),
    USERNAME("kt.folio.username"),
    /**
     * Its key differs from that of HEALTH in the simple cost enum, which points at a comments key,
     * so the two same-named constants are not interchangeable.
     */
    HEALTH("kt.folio.overview.health"),
    COST("kt.folio.cost"),
    COSTS("kt.folio.costs"),
    REVENUE("kt.folio.revenue"),
    REVENUES("kt.folio.revenues"),
    PROFIT("kt.folio.profit"),

    WORKING_DAYS_TOTAL("kt.folio.working.days.total"),
    WORKING_DAYS_TOTAL_DESC("kt.folio.working.days.total.desc"),
    WORKING_DAYS_LEFT("kt.folio.working.days.left"),
    WORKING_DAYS_LEFT_DESC("kt.folio.working.days.left.desc"),
    REMAINING_CAPACITY("kt.folio.remaining.capacity"),
    REMAINING_CAPACITY_DESC("kt.folio.remaining.capacity.desc"),

    ACTUAL("kt.folio.actual"),
    ACTUAL_COST("kt.folio.actual.cost"),
    ACTUAL_VALUE("kt.folio.indices.type.ac.desc"),
    ACTUAL_TO_DATE("kt.folio.actual.to.date"),

    PLANNED("kt.folio.planned"),
    TOTAL_PLANNED("kt.folio.total.planned"),
    /**
     * Shares its key with PLANNED in the simple cost enum.
     */
    PLANNED_TO_DATE("kt.folio.budgeted.value"),
    EARNED("kt.folio.earned"),
    EARNED_VALUE("kt.folio.earned.vale"),
    EARNED_TO_DATE("kt.folio.overview.earned.value"),
    EARNED_FIELD("kt.folio.configure.earned"),
    EARNED_FIELD_DESC("kt.folio.overview.earned.desc"),
    EARNED_FIELD_UNKNOWN("kt.folio.ci.desc.field.unspecified"),

    PLAN_DURATION("kt.folio.indices.type.pd"),
    PLAN_DURATION_DESC("kt.folio.indices.type.pd.desc"),

    YES("kt.folio.report.workload.yes"),
    NO("kt.folio.report.workload.no"),
    TYPE("kt.folio.type"),
    OVERDUE("kt.folio.report.workload.overdue"),
    UNASSIGNED("kt.folio.unassigned.issues"),
    AT_RISK("kt.folio.report.workload.atrisk"),
    WEEK_STARTING("kt.folio.report.steering.week"),
    STATUS_AS_OF("kt.folio.report.steering.evaluation.date"),
    COMPARE_TO("kt.folio.report.steering.referenceDate"),
    PERIOD_END("kt.folio.period.end"),
    CATEGORIES("kt.folio.categories"),
    ROLE("kt.folio.role"),
    ROLES("kt.folio.roles"),
    TYPES("kt.folio.types"),

    REPORT_PARAMETERS("kt.folio.report.excel.parameters.header"),
    PARAMETERS("kt.folio.report.details.parameters.title"),
    GENERATED_ON("kt.folio.report.excel.creation"),

    INDICES_REPORT("kt.folio.report.indices.name"),
    BVA_REPORT("kt.folio.report.bva.name"),
    EARNED_REPORT("kt.folio.report.earnedvalue.name"),
    ISSUE_COSTS_REPORT("kt.folio.report.issues.cost.name"),
    STEERING_REPORT("kt.folio.report.steering.name"),
    PROFITABILITY_REPORT("kt.folio.report.profitability.name"),
    WORKLOAD_REPORT("kt.folio.report.workload.name"),

    HOLIDAY_SCHEME_ID("kt.folio.holiday.scheme.id"),
    WORKLOAD_SCHEME_ID("kt.folio.workload.scheme.id"),

    UNKNOWN_TEMPO_TEAM("kt.folio.team.external.unknown.name"),
    /**
     * The semicolon ends the constant list; the trailing comma before it lets constants be
     * appended without editing the previous line.
     */
    ;

    /**
     * Assigned only in the constructor, with no setter, so a constant's key stays as declared.
     */
    private String key;

    Labels(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
