/*
 * Mirrors the model's OPEX and CAPEX expense categories. asExpenseCategory converts by constant
 * name, and from maps CAPEX to CAPEX and every other value to OPEX.
 */
package com.pridedor.folio.web.rest.api.model.position;

import com.pridedor.folio.model.expense.ExpenseCategory;

public enum PositionCategory {
    OPEX, CAPEX;

    public ExpenseCategory asExpenseCategory() {
        return ExpenseCategory.valueOf(name());
    }

    public static PositionCategory from(ExpenseCategory expenseCategory) {
        switch (expenseCategory) {
            case CAPEX:
                return CAPEX;
            case OPEX:
            default:
                return OPEX;
        }
    }
}
