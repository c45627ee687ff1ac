/*
 * Turns an Expense model into an ExpenseDto by copying its ten fields into a new ExpenseDtoImpl.
 */
package com.pridedor.budget.api;

import com.pridedor.folio.model.expense.Expense;

public final class ExpenseDtoBuilder {

    public static ExpenseDto from(Expense expense) {
        // A null expense yields null rather than a NullPointerException from the getters below.
        return expense == null ? null : new ExpenseDtoImpl(
                expense.getId(),
                expense.getName(),
                expense.getCategory(),
                expense.getType(),
                expense.getDescription(),
                expense.isAmortized(),
                expense.getAmount(),
                expense.getCurrencyCode(),
                expense.getStartDate(),
                expense.getEndDate()
        );
    }
}
