/*
 * Revenue-facing names for the two domain expense categories, with conversion in both directions.
 */
package com.pridedor.folio.web.rest.api.model.expense;

import com.pridedor.folio.model.expense.ExpenseCategory;

public enum RevenueCategory {
    OPERATING(ExpenseCategory.OPEX),
    NON_OPERATING(ExpenseCategory.CAPEX);

    private final ExpenseCategory modelCategory;

    RevenueCategory(ExpenseCategory modelCategory) {
        this.modelCategory = modelCategory;
    }

    public static RevenueCategory fromModelCategory(ExpenseCategory category) {
        // Any value other than OPEX, including CAPEX, maps to NON_OPERATING, and a null category
        // makes the switch throw NullPointerException.
        switch (category) {
            case OPEX:
                return OPERATING;
            default:
                return NON_OPERATING;
        }
    }

    public ExpenseCategory getModelCategory() {
        return modelCategory;
    }

}
