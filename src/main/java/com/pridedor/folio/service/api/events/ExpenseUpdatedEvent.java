/*
 * Forwards its Expense to ExpenseEvent; listeners can tell it apart only by type.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Expense;

public class ExpenseUpdatedEvent extends ExpenseEvent
{
    public ExpenseUpdatedEvent(Expense expense)
    {
        super(expense);
    }
}
