/*
 * Hands its Expense to ExpenseEvent unchanged; the class type is its only addition.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Expense;

public class ExpenseDeletedEvent extends ExpenseEvent
{
    public ExpenseDeletedEvent(Expense expense)
    {
        super(expense);
    }

}
