/*
 * Lists every kind of index with the message keys used to show it (key, label, acronym,
 * description, tooltip, formula), plus a flag for earned schedule types. Keys repeat across
 * constants, so getKey cannot tell them apart and the constant itself is the identity. For
 * instance, "eac" is shared by EAC, every EAC_BASED_ON_* and PORTFOLIO_EAC, and "ci" by the four
 * CI kinds.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum IndexType implements LocalizedEnum {

    /**
     * Declaration order is the natural order of TreeMap keys such as ProfitabilityIndices' map, so
     * moving constants reorders those maps.
     */
    BAC("bac", "BAC", "BAC_ACRONYM", "BAC_DESC", "BAC_TOOLTIP"),
    CPI("cpi", "CPI", "CPI_ACRONYM", "CPI_DESC", "CPI_TOOLTIP", "CPI_FORMULA"),
    SPI("spi", "SPI", "SPI_ACRONYM", "SPI_DESC", "SPI_TOOLTIP", "SPI_FORMULA"),
    TCPI("tcpi", "TCPI", "TCPI_ACRONYM", "TCPI_DESC", "TCPI_TOOLTIP", "TCPI_FORMULA"),
    CV("cv", "CV", "CV_ACRONYM", "CV_DESC", null, "CV_FORMULA"),
    SV("sv", "SV", "SV_ACRONYM", "SV_DESC", null, "SV_FORMULA"),
    VAC("vac", "VAC", "VAC_ACRONYM", "VAC_DESC", null, "VAC_FORMULA"),
    CVP("cvp", "CVP", "CVP_ACRONYM", "CVP_DESC", "CVP_TOOLTIP", "CVP_FORMULA"),
    SVP("svp", "SVP", "SVP_ACRONYM", "SVP_DESC", "SVP_TOOLTIP", "SVP_FORMULA"),
    VACP("vacp", "VACP", "VACP_ACRONYM", "VACP_DESC", "VACP_TOOLTIP", "VACP_FORMULA"),
    EAC("eac", "EAC", "EAC_ACRONYM", "EAC_DESC", null, "EAC_CPI_FORMULA"),
    EACK("eack", "EACK", "EACK_ACRONYM", "EACK_DESC", null, "EACK_FORMULA"),
    EAC_BASED_ON_CPI("eac", "EAC", "EAC_CPI_ACRONYM", "EAC_CPI_DESC", null, "EAC_CPI_FORMULA"),
    EAC_BASED_ON_CPI_SPI("eac", "EAC", "EAC_CPI_SPI_ACRONYM", "EAC_CPI_SPI_DESC", null, "EAC_CPI_SPI_FORMULA"),
    EAC_BASED_ON_BUDGET("eac", "EAC_BUDGET", "EAC_BUDGET_ACRONYM", "EAC_BUDGET_DESC", null, "EAC_BUDGET_FORMULA"),

    /**
     * Portfolio variants reuse the project label and acronym keys with their own description and a
     * null formula.
     */
    PORTFOLIO_EAC("eac", "EAC", "EAC_ACRONYM", "PORTFOLIO_EAC_DESC", null, null),
    PORTFOLIO_EACK("eack", "EACK", "EACK_ACRONYM", "PORTFOLIO_EACK_DESC", null, null),


    ETC("etc", "ETC", "ETC_ACRONYM", "ETC_DESC", null, "ETC_FORMULA"),
    ETCK("etck", "ETCK", "ETCK_ACRONYM", "ETCK_DESC", null, "ETCK_FORMULA"),


    PORTFOLIO_ETC("etc", "ETC", "ETC_ACRONYM", "PORTFOLIO_ETC_DESC", null, null),
    PORTFOLIO_ETCK("etck", "ETCK", "ETCK_ACRONYM", "PORTFOLIO_ETCK_DESC", null, null),
    TEAC("teac", "TEAC", "TEAC_ACRONYM", "TEAC_DESC", "TEAC_TOOLTIP", "TEAC_FORMULA"),
    TETC("tetc", "TETC", "TETC_ACRONYM", "TETC_DESC","TETC_TOOLTIP", "TETC_FORMULA"),
    PI("pi", "PI", "PI_ACRONYM", "PI_DESC", null),
    CI("ci", "CI", "CI_ACRONYM", "CI_DESC", null, "CI_FORMULA"),
    CI2("ci", "CI", "CI_ACRONYM", "CI_DESC2", null, null),
    CI_FIXED_WORKED("ci", "CI", "CI_ACRONYM", "CI_FIXED_WORKED", null, null),
    PORTFOLIO_CI("ci", "CI", "CI_ACRONYM", "PORTFOLIO_CI_DESC", null, "CI_FORMULA"),
    EFF("eff", "EFF", "EFF_ACRONYM", "EFF_DESC", null),
    CURRENT_PROFIT("cp", "CP", "CP_ACRONYM", "CP_DESC", null),
    PLANNED_PROFIT("pp", "PP", "PP_ACRONYM", "PP_DESC", "PP_TOOLTIP"),
    GROSS_PROFIT_MARGIN("gm", "GM", "GM_ACRONYM", "GM_DESC", "GM_TOOLTIP", "GM_FORMULA"),
    EAC_PROFIT("eacp", "EAC_PROFIT", "EAC_PROFIT_ACRONYM", "EAC_PROFIT_DESC", null),
    EACK_PROFIT("peack", "EACK_PROFIT", "EACK_PROFIT_ACRONYM", "EACK_PROFIT_DESC", null),
    /**
     * Values stand as given: label "_ACRONYM", acronym the .desc key, description and formula both
     * the .formula key, and an empty tooltip.
     */
    TEACT("kt.folio.indices.type.teact", "_ACRONYM", "kt.folio.indices.type.teact.desc", "kt.folio.indices.type.teact.formula", "", "kt.folio.indices.type.teact.formula", true),
    SPIT("kt.folio.indices.type.spit", "_ACRONYM", "kt.folio.indices.type.spit.desc", "kt.folio.indices.type.spit.formula", "", "kt.folio.indices.type.spit.formula", true),
    TSPI("kt.folio.indices.type.tspi", "_ACRONYM", "kt.folio.indices.type.tspi.desc", "kt.folio.indices.type.tspi.formula", "", "kt.folio.indices.type.tspi.formula", true),
    SVT("kt.folio.indices.type.svt", "_ACRONYM", "kt.folio.indices.type.svt.desc", "kt.folio.indices.type.svt.formula", "", "kt.folio.indices.type.svt.formula", true),
    SVTP("kt.folio.indices.type.svtp", "_ACRONYM", "kt.folio.indices.type.svtp.desc", "kt.folio.indices.type.svtp.formula", "", "kt.folio.indices.type.svtp.formula", true);
    ;


    /**
     * Some indices use this as their id, e.g. GrossProfitMarginIndex takes "gm" from
     * GROSS_PROFIT_MARGIN.
     */
    private String key;
    private String label;
    private String acronym;
    private String description;
    private final String formula;
    /**
     * Null for many constants and empty for the earned schedule ones.
     */
    private String tooltip;
    private boolean earnedScheduleType;

    /**
     * Only constructor that sets every field; the two shorter ones supply the formula and the
     * flag.
     */
    IndexType(String id, String label, String acronym, String description, String tooltip, String formula, boolean earnedScheduleType) {
        key = id;
        this.label = label;
        this.acronym = acronym;
        this.description = description;
        this.tooltip = tooltip;
        this.formula = formula;
        this.earnedScheduleType = earnedScheduleType;
    }

    /**
     * Formula becomes empty and earnedScheduleType false.
     */
    IndexType(String id, String label, String acronym, String description, String tooltip) {
        this(id, label, acronym, description, tooltip, "", false);
    }

    IndexType(String id, String label, String acronym, String description, String tooltip, String formula) {
        this(id, label, acronym, description, tooltip, formula, false);
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getAcronym() {
        return acronym;
    }

    public String getDescription() {
        return description;
    }

    public String getToolTip() {
        return tooltip;
    }

    /**
     * True only for TEACT, SPIT, TSPI, SVT and SVTP.
     */
    public boolean isEarnedScheduleType() {
        return earnedScheduleType;
    }

    /**
     * Null for CI2, CI_FIXED_WORKED and the portfolio EAC, EACK, ETC and ETCK types; empty for
     * five-argument constants.
     */
    public String getFormula() {
        return formula;
    }
}
