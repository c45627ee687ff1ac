/*
 * Orders expense categories by their declaration order in the enum, with null first.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.ExpenseCategory;

import java.util.Comparator;

public class ExpenseCategoryComparator implements Comparator<ExpenseCategory> {

    @Override
    public int compare(ExpenseCategory category1, ExpenseCategory category2) {
        if (category1 == null) {
            return category2 == null ? 0 : -1;
        }

        if (category2 == null) {
            return 1;
        }

        // For example, ordinals 2 and 0 give 1; the same constant gives 0.
        return category1.ordinal() < category2.ordinal() ? -1 : (category1 == category2 ? 0 : 1);
    }
}
