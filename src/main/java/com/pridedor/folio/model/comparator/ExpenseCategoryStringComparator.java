package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.ExpenseCategory;

import java.util.Comparator;

/**
 * A {@link java.util.Comparator} implementation that compares two {@link ExpenseCategory} names or keys.
 * <p/>
 * The categories are ordered in the order defined by the {@link ExpenseCategory} enum.
 * <p/>
 * Strings that are not names or keys of {@link ExpenseCategory} are treated as null categories.
 */
public class ExpenseCategoryStringComparator implements Comparator<String> {
    private ExpenseCategoryComparator expenseCategoryComparator = new ExpenseCategoryComparator();

    @Override
    public int compare(String category1, String category2) {
        if (category1 == null) {
            return category2 == null ? 0 : -1;
        }

        if (category2 == null) {
            return 1;
        }

        // Unrecognised strings become null categories and sort before every known one, and all
        // unrecognised strings compare equal to each other.
        return expenseCategoryComparator.compare(asExpenseCategory(category1), asExpenseCategory(category2));
    }

    private ExpenseCategory asExpenseCategory(String categoryNameOrKey) {
        try {
            return ExpenseCategory.fromNameOrKey(categoryNameOrKey);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
