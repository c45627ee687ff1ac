/*
 * Expense event whose only difference from the create and delete events is its class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.ExpenseDto;

public class ExpenseUpdatedEvent extends ExpenseEvent {

    public ExpenseUpdatedEvent(ExpenseDto expense) {
        super(expense);
    }
}
