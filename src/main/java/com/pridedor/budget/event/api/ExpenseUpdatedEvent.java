/*
 * ExpenseEvent subtype with no state of its own beyond the ExpenseDto.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.ExpenseDto;

public class ExpenseUpdatedEvent extends ExpenseEvent {

    public ExpenseUpdatedEvent(ExpenseDto expense) {
        super(expense);
    }
}
