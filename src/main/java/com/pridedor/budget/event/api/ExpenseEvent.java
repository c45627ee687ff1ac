/*
 * Holds one ExpenseDto, possibly null, as the Event payload and bases equals and hashCode on it
 * alone.
 */
package com.pridedor.budget.event.api;

import com.pridedor.budget.api.ExpenseDto;
import com.pridedor.platform.api.event.Event;

import java.util.Objects;

public abstract class ExpenseEvent implements Event {

    private final ExpenseDto expense;

    public ExpenseEvent(ExpenseDto expense) {
        this.expense = expense;
    }

    public ExpenseDto getExpense() {
        return expense;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check is against ExpenseEvent, not the runtime class, so a created and a deleted
        // event holding equal DTOs compare equal.
        if (!(o instanceof ExpenseEvent)) return false;
        ExpenseEvent that = (ExpenseEvent) o;
        return Objects.equals(getExpense(), that.getExpense());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getExpense());
    }
}
