/*
 * Adds nothing to ExpenseEvent; only its class sets it apart from sibling subtypes.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.ExpenseDto;

public class ExpenseDeletedEvent extends ExpenseEvent {

    public ExpenseDeletedEvent(ExpenseDto expense) {
        super(expense);
    }
}
