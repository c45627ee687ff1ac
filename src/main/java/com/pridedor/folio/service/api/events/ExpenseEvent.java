/*
 * Concrete ExpenditureEvent whose constructor accepts only an Expense.
 */
package com.pridedor.folio.service.api.events;

import com.pridedor.folio.model.expense.Expense;

public class ExpenseEvent extends ExpenditureEvent
{
    public ExpenseEvent(Expense expense)
    {
        super(expense);
    }

    public Expense getExpense()
    {
        // The cast cannot fail, because the constructor only ever stores an Expense.
        return (Expense) getExpenditure();
    }
}
