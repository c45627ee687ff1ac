/*
 * Base for the expense events: it holds the expense DTO given at construction, and equality,
 * hashing and text are built from that DTO alone, while subclasses add only their class.
 */
package com.pridedor.budget.api.event;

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
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExpenseEvent)) {
            return false;
        }
        ExpenseEvent that = (ExpenseEvent) o;
        // The subclass is ignored, so created, updated and deleted events for equal expenses
        // compare equal.
        return Objects.equals(getExpense(), that.getExpense());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getExpense());
    }

    @Override
    public String toString() {
        // The class name is joined to the expense text with no separator; a null expense throws
        // here, while equals and hashCode accept it.
        return getClass().getSimpleName() + expense.toString();
    }
}
