/*
 * Expense event whose only difference from the update and delete events is its class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.ExpenseDto;

public class ExpenseCreatedEvent extends ExpenseEvent {

    public ExpenseCreatedEvent(ExpenseDto expense) {
        super(expense);
    }
}
