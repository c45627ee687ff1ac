/*
 * Expense event whose only difference from the create and update events is its class.
 */
package com.pridedor.budget.api.event;

import com.pridedor.budget.api.ExpenseDto;

public class ExpenseDeletedEvent extends ExpenseEvent {

    public ExpenseDeletedEvent(ExpenseDto expense) {
        super(expense);
    }
}
