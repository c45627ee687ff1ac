/*
 * The four kinds of expenditure, each pairing a localized label key with an actual flag and a
 * revenue flag.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.utils.LocalizedEnum;

public enum ExpenditureCollectionType implements LocalizedEnum {
    ACTUAL("kt.folio.actual.cost", true, false),

    BUDGET("kt.folio.planned.cost", false, false),

    PLANNED("kt.folio.planned.revenue", false, true),

    REVENUE("kt.folio.actual.revenue", true, true);

    private String key;
    private boolean revenue;
    private boolean actual;

    /**
     * Takes actual before revenue, so ACTUAL is (true, false) and PLANNED is (false, true).
     */
    ExpenditureCollectionType(String key, boolean actual, boolean revenue) {
        this.key = key;
        this.actual = actual;
        this.revenue = revenue;
    }

    @Override
    public String getKey() {
        return key;
    }

    public boolean isRevenue() {return this.revenue;}

    public boolean isActual() {return this.actual;}

    /**
     * Revenue is checked first: (actual=true, revenue=true) gives REVENUE, (false, true) gives
     * PLANNED, (false, false) gives BUDGET, and (true, false) gives ACTUAL.
     */
    public static ExpenditureCollectionType getType(boolean isActual, boolean isRevenue) {
        if (isRevenue && isActual) {
            return REVENUE;
        } else if (isRevenue) {
            return PLANNED;
        } else if (!isActual) {
            return BUDGET;
        } else {
            return ACTUAL;
        }
    }

    /**
     * REVENUES maps to PLANNED, and any other value, null included, maps to BUDGET.
     */
    public static ExpenditureCollectionType plannedExpenditureCollectionTypeFor(CostOrRevenue costOrRevenue) {
        return costOrRevenue == CostOrRevenue.REVENUES ? PLANNED : BUDGET;
    }

    public static ExpenditureCollectionType actualExpenditureCollectionTypeFor(CostOrRevenue costOrRevenue) {
        return costOrRevenue == CostOrRevenue.REVENUES ? REVENUE : ACTUAL;
    }
}
