/*
 * Maps each revenue figure of the simple folio kind, with its description and tooltip texts, to a
 * message key that getKey returns as given. Most keys match those of the EVM revenue enum. The
 * ones that differ carry a simple segment, as in PLANNED_UNIT_DESC, ACTUAL_UNIT_DESC, ETC_DESC,
 * EAC_DESC and BVA.
 */
package com.pridedor.folio.service.i18n.labels;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum SimpleRevenueLabels implements LocalizedEnum {
    PLANNED("kt.folio.planned.value"),
    PLANNED_DESC("kt.folio.planned.value.desc"),
    PLANNED_TOTAL("kt.folio.planned.total"),
    PLANNED_PROFIT("kt.folio.planned.profit.total"),
    PLANNED_PROFIT_DESC("kt.folio.planned.profit.total.desc"),
    PLANNED_TIP("kt.folio.planned.inline"),
    PLANNED_UNIT("kt.folio.planned.unit"),
    PLANNED_UNIT_DESC("kt.folio.planned.simple.unit.desc"),
    PLANNED_BALANCE_DESC("kt.folio.revenue.balance.desc"),
    TO_DATE_BALANCE_DESC("kt.folio.revenue.balance.to.date.desc"),
    BURN_RATE("kt.folio.earn.rate"),
    BURN_RATE_DESC("kt.folio.revenue.burn.rate.desc"),
    AVERAGE_WAGE("kt.folio.revenue.average"),
    ACTUAL("kt.folio.revenue.to.date"),
    ACTUAL_UNIT("kt.folio.revenue.unit"),
    ACTUAL_UNIT_DESC("kt.folio.revenue.simple.unit.desc"),
    /**
     * The CP group, with its description and acronym keys, has no counterpart in the EVM revenue
     * enum.
     */
    CP("kt.folio.profit.to.date"),
    CP_DESC("kt.folio.profit.to.date.desc"),
    CP_ACRONYM("kt.folio.profit.to.date.acronym"),

    ETC_DESC("kt.folio.etc.revenue.simple.desc"),
    EAC_TOOLTIP("kt.folio.eac.revenue.tooltip"),
    EAC_DESC("kt.folio.eac.revenue.simple.desc"),
    ETCK_DESC("kt.folio.etck.revenue.desc"),
    EACK_DESC("kt.folio.eack.revenue.desc"),
    EACK_TOOLTIP("kt.folio.eack.revenue.tooltip"),
    EAC_PROFIT("kt.folio.eacp"),
    EAC_PROFIT_DESC("kt.folio.eacp.desc"),
    EACK_PROFIT("kt.folio.profit.eack"),
    EACK_PROFIT_DESC("kt.folio.profit.eack.desc"),
    /**
     * BVA_DESC here points at a revenue BVA description key, whereas BVA_DESC in the simple cost
     * enum uses a weekly frequency key.
     */
    BVA("kt.folio.report.steering.bva.simple.revenue"),
    BVA_DESC("kt.folio.report.steering.bva.revenue.desc"),
    PORTFOLIO_PLANNED_TOTAL_DESC("kt.portfolio.planned.total.desc"),
    PORTFOLIO_PLANNED_BALANCE_DESC("kt.portfolio.revenue.balance.desc"),
    PORTFOLIO_TO_DATE_BALANCE_DESC("kt.portfolio.revenue.balance.to.date.desc"),
    PORTFOLIO_BURN_RATE_DESC("kt.portfolio.revenue.burn.rate.desc"),
    PORTFOLIO_PLANNED_DESC("kt.portfolio.planned.value.desc"),
    PORTFOLIO_ACTUAL_DESC("kt.portfolio.revenue.value.desc"),
    PORTFOLIO_EAC_DESC("kt.portfolio.eac.revenue.desc"),
    PORTFOLIO_ETC_DESC("kt.portfolio.etc.revenue.desc"),
    PORTFOLIO_EACK_DESC("kt.portfolio.eack.revenue.desc"),
    PORTFOLIO_ETCK_DESC("kt.portfolio.etck.revenue.desc"),

    /**
     * The semicolon alone on its line closes the list, so new constants can go above it, each
     * ending with a comma.
     */
    ;

    private String key;

    SimpleRevenueLabels(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
