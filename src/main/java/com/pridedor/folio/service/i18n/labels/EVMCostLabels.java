/*
 * Maps label names to message-bundle keys. CommonI18nHelper uses this enum when the folio type is
 * EVM, both for cost labels and as the fallback for names missing from EVMRevenueLabels. It finds
 * a constant with valueOf and passes getKey() to I18n.getText. keyOf gives the same name-to-key
 * lookup but returns null for names it does not know.
 */
package com.pridedor.folio.service.i18n.labels;

import com.pridedor.folio.model.utils.LocalizedEnum;

/**
 * Constant names are the strings callers pass to CommonI18nHelper.get(String, ...), so renaming
 * one makes lookups by the old name return that name as plain text.
 */
public enum EVMCostLabels implements LocalizedEnum {
    /**
     * Most measures come as a group of constants whose keys add .desc, .acronym, .tooltip or
     * .formula to a base key, and each is picked separately by its constant name.
     */
    HEALTH("kt.folio.overview.health"),
    FINANCIAL("kt.folio.financial.costs"),
    TIME_SPENT("kt.folio.timespent"),
    TIME_SPENT_DESC("kt.folio.timespent.desc"),
    AVERAGE_WAGE("kt.folio.wage.average"),
    PLANNED_TOTAL("kt.folio.budgeted.total"),
    PLANNED_UNIT("kt.folio.budgeted.unit"),
    PLANNED_UNIT_DESC("kt.folio.budgeted.unit.desc"),
    PLANNED_TIP("kt.folio.budgeted.inline"),
    PLANNED("kt.folio.budgeted.value"),
    PLANNED_DESC("kt.folio.budgeted.value.desc"),
    PLANNED_BALANCE("kt.folio.balance"),
    PLANNED_BALANCE_DESC("kt.folio.costs.balance.desc"),
    TO_DATE_BALANCE("kt.folio.balance.to.date"),
    TO_DATE_BALANCE_DESC("kt.folio.costs.balance.to.date.desc"),
    EARNED_BALANCE("kt.folio.earned.balance.to.date"),
    EARNED_BALANCE_DESC("kt.folio.earned.balance.to.date.desc"),
    BURN_RATE("kt.folio.burn.rate"),
    BURN_RATE_DESC("kt.folio.costs.burn.rate.desc"),
    ACTUAL("kt.folio.cost.to.date"),
    ACTUAL_UNIT("kt.folio.actual.unit"),
    ACTUAL_UNIT_DESC("kt.folio.actual.unit.desc"),
    EARNED("kt.folio.overview.earned.value"),
    EARNED_DESC("kt.folio.earned.value.desc"),
    /**
     * This uses the same key as PLANNED_UNIT_DESC, so both show identical text.
     */
    EARNED_UNIT_DESC("kt.folio.budgeted.unit.desc"),
    EFFORT("kt.folio.overview.evm.effort"),
    EFFORT_DESC("kt.folio.overview.evm.effort.desc"),
    EFFORT_LEFT("kt.folio.overview.evm.effort.left"),
    EFFORT_LEFT_DESC("kt.folio.overview.evm.effort.left.desc"),
    EFFORT_COMPLETED("kt.folio.overview.evm.effort.completed"),
    EFFORT_COMPLETED_DESC("kt.folio.overview.evm.effort.completed.desc"),
    EFFORT_FORCED("kt.folio.overview.evm.forced.effort"),
    EFFORT_FORCED_DESC("kt.folio.overview.evm.forced.effort.desc"),

    EFF("kt.folio.eff"),
    EFF_DESC("kt.folio.eff.desc"),
    EFF_ACRONYM("kt.folio.eff.acronym"),

    CI("kt.folio.ci"),
    CI_DESC("kt.folio.ci.desc"),
    CI_ACRONYM("kt.folio.ci.acronym"),
    CI_FORMULA("kt.folio.ci.formula"),

    /**
     * PI, CP and PP share the three profit-to-date keys, so their name, description and acronym
     * render identically.
     */
    PI("kt.folio.profit.to.date"),
    PI_DESC("kt.folio.profit.to.date.desc"),
    PI_ACRONYM("kt.folio.profit.to.date.acronym"),

    EAC("kt.folio.eac"),
    EAC_DESC("kt.folio.eac.desc"),
    EAC_ACRONYM("kt.folio.eac.acronym"),
    EAC_TOOLTIP("kt.folio.eac.tooltip"),

    ETC("kt.folio.etc"),
    ETC_DESC("kt.folio.etc.desc"),
    ETC_ACRONYM("kt.folio.etc.acronym"),
    ETC_FORMULA("kt.folio.etc.formula"),

    EACK("kt.folio.eack"),
    EACK_DESC("kt.folio.eack.desc"),
    EACK_ACRONYM("kt.folio.eack.acronym"),
    EACK_TOOLTIP("kt.folio.eack.tooltip"),

    ETCK("kt.folio.etck"),
    ETCK_DESC("kt.folio.etck.desc"),
    ETCK_ACRONYM("kt.folio.etck.acronym"),
    ETCK_FORMULA("kt.folio.etck.formula"),

    EAC_CPI_DESC("kt.folio.eac.cpi.desc"),
    EAC_CPI_ACRONYM("kt.folio.eac.cpi.acronym"),
    EAC_CPI_FORMULA("kt.folio.eac.cpi.formula"),

    EAC_CPI_SPI("kt.folio.eac.cpi.spi"),
    EAC_CPI_SPI_ACRONYM("kt.folio.eac.cpi.spi.acronym"),
    EAC_CPI_SPI_DESC("kt.folio.eac.cpi.spi.desc"),
    EAC_CPI_SPI_FORMULA("kt.folio.eac.cpi.spi.formula"),

    /**
     * EAC_BUDGET has the same name key as EAC, so the two headings read alike; only their
     * description, acronym and formula keys differ.
     */
    EAC_BUDGET("kt.folio.eac"),
    EAC_BUDGET_DESC("kt.folio.eac.budget.desc"),
    EAC_BUDGET_ACRONYM("kt.folio.eac.budget.acronym"),
    EAC_BUDGET_FORMULA("kt.folio.eac.budget.formula"),

    BAC("kt.folio.bac"),
    BAC_DESC("kt.folio.bac.desc"),
    BAC_ACRONYM("kt.folio.bac.acronym"),
    /**
     * The tooltip points at the description key, giving the same text as BAC_DESC.
     */
    BAC_TOOLTIP("kt.folio.bac.desc"),

    VACP("kt.folio.vacp"),
    VACP_DESC("kt.folio.vacp.desc"),
    VACP_ACRONYM("kt.folio.vacp.acronym"),
    VACP_TOOLTIP("kt.folio.vacp.tooltip"),
    VACP_FORMULA("kt.folio.vacp.formula"),

    /**
     * VAC shares its name key with VACP, while its description, acronym and formula keys are its
     * own.
     */
    VAC("kt.folio.vacp"),
    VAC_DESC("kt.folio.vac.desc"),
    VAC_ACRONYM("kt.folio.vac.acronym"),
    VAC_FORMULA("kt.folio.vac.formula"),

    CPI("kt.folio.cpi"),
    CPI_DESC("kt.folio.cpi.desc"),
    CPI_ACRONYM("kt.folio.cpi.acronym"),
    CPI_TOOLTIP("kt.folio.cpi.tooltip"),
    CPI_FORMULA("kt.folio.cpi.formula"),

    SPI("kt.folio.spi"),
    SPI_DESC("kt.folio.spi.desc"),
    SPI_ACRONYM("kt.folio.spi.acronym"),
    SPI_TOOLTIP("kt.folio.spi.tooltip"),
    SPI_FORMULA("kt.folio.spi.formula"),

    CVP("kt.folio.cvp"),
    CVP_DESC("kt.folio.cvp.desc"),
    CVP_ACRONYM("kt.folio.cvp.acronym"),
    CVP_TOOLTIP("kt.folio.cvp.tooltip"),
    CVP_FORMULA("kt.folio.cvp.formula"),

    CV("kt.folio.cv"),
    CV_DESC("kt.folio.cv.desc"),
    CV_ACRONYM("kt.folio.cv.acronym"),
    CV_FORMULA("kt.folio.cv.formula"),

    SVP("kt.folio.svp"),
    SVP_DESC("kt.folio.svp.desc"),
    SVP_ACRONYM("kt.folio.svp.acronym"),
    SVP_TOOLTIP("kt.folio.svp.tooltip"),
    SVP_FORMULA("kt.folio.svp.formula"),

    SV("kt.folio.sv"),
    SV_DESC("kt.folio.sv.desc"),
    SV_ACRONYM("kt.folio.sv.acronym"),
    SV_FORMULA("kt.folio.sv.formula"),

    TEAC("kt.folio.teac"),
    TEAC_DESC("kt.folio.teac.desc"),
    TEAC_ACRONYM("kt.folio.teac.acronym"),
    TEAC_TOOLTIP("kt.folio.teac.tooltip"),
    TEAC_FORMULA("kt.folio.teac.formula"),

    TETC("kt.folio.tetc"),
    TETC_DESC("kt.folio.tetc.desc"),
    TETC_ACRONYM("kt.folio.tetc.acronym"),
    TETC_TOOLTIP("kt.folio.tetc.tooltip"),
    TETC_FORMULA("kt.folio.tetc.formula"),

    TCPI("kt.folio.tcpi"),
    TCPI_DESC("kt.folio.tcpi.desc"),
    TCPI_ACRONYM("kt.folio.tcpi.acronym"),
    TCPI_TOOLTIP("kt.folio.tcpi.tooltip"),
    TCPI_FORMULA("kt.folio.tcpi.formula"),

    CP("kt.folio.profit.to.date"),
    CP_DESC("kt.folio.profit.to.date.desc"),
    CP_ACRONYM("kt.folio.profit.to.date.acronym"),

    GM("kt.folio.gross.margin"),
    GM_DESC("kt.folio.gross.margin.desc"),
    GM_ACRONYM("kt.folio.gross.margin.acronym"),
    GM_TOOLTIP("kt.folio.gross.margin.tooltip"),
    GM_FORMULA("kt.folio.gross.margin.formula"),

    PP("kt.folio.profit.to.date"),
    PP_DESC("kt.folio.profit.to.date.desc"),
    PP_ACRONYM("kt.folio.profit.to.date.acronym"),
    PP_TOOLTIP("kt.folio.profit.to.date.formula"),


    /**
     * These descriptions use the kt.portfolio key prefix instead of kt.folio, so their text is
     * kept apart from the folio-level _DESC entries above.
     */
    PORTFOLIO_PLANNED_TOTAL_DESC("kt.portfolio.budgeted.total.desc"),
    PORTFOLIO_PLANNED_DESC("kt.portfolio.budgeted.value.desc"),
    PORTFOLIO_ACTUAL_DESC("kt.portfolio.actual.value.desc"),
    PORTFOLIO_EARNED_DESC("kt.portfolio.earned.value.desc"),
    PORTFOLIO_CI_DESC("kt.portfolio.ci.desc"),
    PORTFOLIO_EAC_DESC("kt.portfolio.eac.desc"),
    PORTFOLIO_ETC_DESC("kt.portfolio.etc.desc"),
    PORTFOLIO_EACK_DESC("kt.portfolio.eack.desc"),
    PORTFOLIO_ETCK_DESC("kt.portfolio.etck.desc"),
    PORTFOLIO_PLANNED_BALANCE_DESC("kt.portfolio.costs.balance.desc"),
    PORTFOLIO_TO_DATE_BALANCE_DESC("kt.portfolio.costs.balance.to.date.desc"),
    PORTFOLIO_EARNED_BALANCE_DESC("kt.portfolio.costs.earned.balance.to.date.desc"),
    PORTFOLIO_BURN_RATE_DESC("kt.portfolio.costs.burn.rate.desc"),
    BVA("kt.folio.report.steering.bva"),
    BVA_DESC("kt.folio.frequency.weekly");
    /**
     * The bundle key is set once in the constructor and handed to I18n.getText by callers.
     */
    private String key;

    EVMCostLabels(final String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns null instead of throwing for a name that matches no constant. A null name still
     * throws NullPointerException from Enum.valueOf, because that exception is outside the
     * IllegalArgumentException catch.
     */
    public static String keyOf(final String labelName) {
        try {
            return EVMCostLabels.valueOf(labelName).getKey();
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
