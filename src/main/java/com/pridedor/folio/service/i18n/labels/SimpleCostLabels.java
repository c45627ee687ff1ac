/*
 * Maps each cost figure of the simple folio kind, plus its description, acronym, formula and
 * tooltip texts, to a message key stored at construction and returned by getKey. Several constants
 * reuse keys also found in the general and revenue enums, which ties their displayed text
 * together.
 */
package com.pridedor.folio.service.i18n.labels;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum SimpleCostLabels implements LocalizedEnum {
    HEALTH("kt.folio.comments"),

    EFF("kt.folio.eff"),
    EFF_DESC("kt.folio.eff.desc"),
    TIME_SPENT("kt.folio.timespent"),
    TIME_SPENT_DESC("kt.folio.timespent.desc"),

    AVERAGE_WAGE("kt.folio.wage.average"),
    /**
     * PLANNED uses the budgeted value key, the same one as PLANNED_TO_DATE in the general enum,
     * while the revenue enums use planned value keys for their PLANNED.
     */
    PLANNED("kt.folio.budgeted.value"),
    PLANNED_DESC("kt.folio.budgeted.value.simple.desc"),
    PLANNED_TOTAL("kt.folio.budgeted.total"),
    PLANNED_TIP("kt.folio.budgeted.inline"),
    PLANNED_UNIT("kt.folio.budgeted.unit"),
    PLANNED_UNIT_DESC("kt.folio.budgeted.simple.unit.desc"),
    PLANNED_BALANCE("kt.folio.balance"),
    PLANNED_BALANCE_DESC("kt.folio.costs.balance.desc"),
    TO_DATE_BALANCE("kt.folio.balance.to.date"),
    TO_DATE_BALANCE_DESC("kt.folio.costs.balance.to.date.desc"),
    BURN_RATE("kt.folio.burn.rate"),
    BURN_RATE_DESC("kt.folio.costs.burn.rate.desc"),
    ACTUAL("kt.folio.cost.to.date"),
    ACTUAL_UNIT("kt.folio.actual.unit"),
    ACTUAL_UNIT_DESC("kt.folio.actual.simple.unit.desc"),
    /**
     * CI_DESC and CI_DESC2 point at two distinct method keys, estimates and calendar, and
     * CI_FIXED_WORKED is a third. The caller chooses which one applies, not this enum.
     */
    CI("kt.folio.ci"),
    CI_DESC("kt.folio.ci.method.estimates"),
    CI_DESC2("kt.folio.ci.method.calendar"),
    CI_FIXED_WORKED("kt.folio.ci.method.worked"),
    ETC("kt.folio.etc"),
    ETC_DESC("kt.folio.etc.simple.desc"),
    EAC("kt.folio.eac"),
    EAC_DESC("kt.folio.eac.simple.desc"),
    EAC_TOOLTIP("kt.folio.eac.tooltip"),
    /**
     * Only the EACK and ETCK groups carry ACRONYM constants in this enum, and only ETCK has a
     * FORMULA key.
     */
    EACK("kt.folio.eack"),
    EACK_DESC("kt.folio.eack.desc"),
    EACK_ACRONYM("kt.folio.eack.acronym"),
    EACK_TOOLTIP("kt.folio.eack.tooltip"),
    ETCK("kt.folio.etck"),
    ETCK_DESC("kt.folio.etck.desc"),
    ETCK_ACRONYM("kt.folio.etck.acronym"),
    ETCK_FORMULA("kt.folio.etck.formula"),
    EFFORT("kt.folio.original.estimate.sum"),
    EFFORT_DESC("kt.folio.original.estimate.sum.desc"),
    EFFORT_LEFT("kt.folio.remaining.left"),
    EFFORT_LEFT_DESC("kt.folio.remaining.left.desc"),
    EFFORT_FORCED("kt.folio.overview.forced.effort"),
    EFFORT_FORCED_DESC("kt.folio.overview.forced.effort.desc"),
    EFFORT_COMPLETED("kt.folio.overview.simple.effort.completed"),
    EFFORT_COMPLETED_DESC("kt.folio.overview.simple.effort.completed.desc"),

    /**
     * Unlike the revenue enums, this group has PORTFOLIO_EARNED_DESC and PORTFOLIO_CI_DESC,
     * although there is no folio-level EARNED_DESC constant in this enum.
     */
    PORTFOLIO_PLANNED_TOTAL_DESC("kt.portfolio.budgeted.total.desc"),
    PORTFOLIO_PLANNED_DESC("kt.portfolio.budgeted.value.desc"),
    PORTFOLIO_ACTUAL_DESC("kt.portfolio.actual.value.desc"),
    PORTFOLIO_EARNED_DESC("kt.portfolio.earned.value.desc"),
    PORTFOLIO_PLANNED_BALANCE_DESC("kt.portfolio.costs.balance.desc"),
    PORTFOLIO_TO_DATE_BALANCE_DESC("kt.portfolio.costs.balance.to.date.desc"),
    PORTFOLIO_BURN_RATE_DESC("kt.portfolio.costs.burn.rate.desc"),
    PORTFOLIO_CI_DESC("kt.portfolio.ci.desc"),
    PORTFOLIO_EAC_DESC("kt.portfolio.eac.desc"),
    PORTFOLIO_ETC_DESC("kt.portfolio.etc.desc"),
    PORTFOLIO_EACK_DESC("kt.portfolio.eack.desc"),
    PORTFOLIO_ETCK_DESC("kt.portfolio.etck.desc"),

    BVA("kt.folio.report.steering.bva.simple"),
    BVA_DESC("kt.folio.frequency.weekly"),
    ;

    /**
     * Holds the constructor argument for the whole lifetime of the constant.
     */
    private String key;

    SimpleCostLabels(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
