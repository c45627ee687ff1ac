/*
 * ExpenseEvent subtype adding nothing; ExpenseEvent stores and compares the ExpenseDto.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.ExpenseDto;

public class ExpenseCreatedEvent extends ExpenseEvent {

    public ExpenseCreatedEvent(ExpenseDto expense) {
        super(expense);
    }
}
