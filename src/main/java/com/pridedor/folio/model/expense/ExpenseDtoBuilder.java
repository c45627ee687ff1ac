/*
 * Converts an Expense into the budget API's ExpenseDto, copying ten fields by constructor.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.budget.api.ExpenseDto;
import com.pridedor.budget.api.ExpenseDtoImpl;

import javax.annotation.Nullable;

public final class ExpenseDtoBuilder
{
    /**
     * A null expense yields null instead of throwing.
     */
    @Nullable
    public static ExpenseDto from(@Nullable Expense expense)
    {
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
                expense.getEndDate());
    }
}
