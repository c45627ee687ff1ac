/*
 * Maps each revenue figure shown for the EVM kind of folio, along with its description and tooltip
 * texts, to a message key string fixed at construction. Callers pick a constant and read its key
 * through getKey; the enum holds no text itself and does no lookup. Many keys repeat those in the
 * simple revenue enum, so both kinds of folio share wording for those figures.
 */
package com.pridedor.folio.service.i18n.labels;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum EVMRevenueLabels implements LocalizedEnum {
    /**
     * Constant names and declaration order matter at runtime: renaming a constant changes name()
     * and valueOf results, and reordering changes ordinal() and the order of values().
     */
    FINANCIAL("kt.folio.financial.revenues"),
    AVERAGE_WAGE("kt.folio.revenue.average"),
    PLANNED("kt.folio.planned.value"),
    PLANNED_DESC("kt.folio.planned.value.desc"),
    PLANNED_TOTAL("kt.folio.planned.total"),
    PLANNED_UNIT("kt.folio.planned.unit"),
    PLANNED_UNIT_DESC("kt.folio.planned.unit.desc"),
    PLANNED_TIP("kt.folio.planned.inline"),
    PLANNED_PROFIT("kt.folio.planned.profit.total"),
    PLANNED_PROFIT_DESC("kt.folio.planned.profit.total.desc"),
    PLANNED_BALANCE_DESC("kt.folio.revenue.balance.desc"),
    TO_DATE_BALANCE_DESC("kt.folio.revenue.balance.to.date.desc"),
    EARNED_BALANCE_DESC("kt.folio.revenue.earned.balance.to.date.desc"),
    BURN_RATE("kt.folio.earn.rate"),
    BURN_RATE_DESC("kt.folio.revenue.burn.rate.desc"),

    ACTUAL("kt.folio.revenue.to.date"),
    ACTUAL_UNIT("kt.folio.revenue.unit"),
    ACTUAL_UNIT_DESC("kt.folio.revenue.unit.desc"),

    EARNED_DESC("kt.folio.earned.value.revenue.desc"),
    EAC_DESC("kt.folio.eac.revenue.desc"),
    EAC_TOOLTIP("kt.folio.eac.revenue.tooltip"),
    ETC_DESC("kt.folio.etc.revenue.desc"),
    ETCK_DESC("kt.folio.etck.revenue.desc"),
    ETCK_TOOLTIP("kt.folio.ectk.revenue.tooltip"),
    EACK_DESC("kt.folio.eack.revenue.desc"),
    EACK_TOOLTIP("kt.folio.eack.revenue.tooltip"),
    EAC_PROFIT("kt.folio.eacp"),
    EAC_PROFIT_DESC("kt.folio.eacp.desc"),
    EACK_PROFIT("kt.folio.profit.eack"),
    EACK_PROFIT_DESC("kt.folio.profit.eack.desc"),
    /**
     * The PORTFOLIO_ constants use keys under the kt.portfolio prefix rather than kt.folio, so
     * they resolve to texts separate from their folio-level counterparts.
     */
    PORTFOLIO_PLANNED_TOTAL_DESC("kt.portfolio.planned.total.desc"),
    PORTFOLIO_PLANNED_DESC("kt.portfolio.planned.value.desc"),
    PORTFOLIO_ACTUAL_DESC("kt.portfolio.revenue.value.desc"),
    PORTFOLIO_EAC_DESC("kt.portfolio.eac.revenue.desc"),
    PORTFOLIO_ETC_DESC("kt.portfolio.etc.revenue.desc"),
    PORTFOLIO_EACK_DESC("kt.portfolio.eack.revenue.desc"),
    PORTFOLIO_ETCK_DESC("kt.portfolio.etck.revenue.desc"),
    PORTFOLIO_PLANNED_BALANCE_DESC("kt.portfolio.revenue.balance.desc"),
    PORTFOLIO_TO_DATE_BALANCE_DESC("kt.portfolio.revenue.balance.to.date.desc"),
    PORTFOLIO_EARNED_BALANCE_DESC("kt.portfolio.revenue.earned.balance.to.date.desc"),
    PORTFOLIO_BURN_RATE_DESC("kt.portfolio.revenue.burn.rate.desc"),

    BVA("kt.folio.report.steering.bva.revenue"),
    ;

    /**
     * Set once by the constructor and not reassigned anywhere in this enum; each constant's key is
     * the string literal in its declaration.
     */
    private String key;

    EVMRevenueLabels(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
