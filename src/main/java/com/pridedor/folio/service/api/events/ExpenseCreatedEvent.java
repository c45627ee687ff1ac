/*
 * Passes its Expense straight up; only its type sets it apart from ExpenseEvent.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Expense;

public class ExpenseCreatedEvent extends ExpenseEvent
{
    public ExpenseCreatedEvent(Expense expense)
    {
        super(expense);
    }
}
