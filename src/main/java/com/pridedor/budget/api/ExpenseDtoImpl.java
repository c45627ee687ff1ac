/*
 * Carries one expense's values, passed positionally to the constructor, out through the ExpenseDto
 * getters, and gives the class value semantics: equals, hashCode and toString all read the same
 * ten fields, so two instances built from the same values work alike as map keys or set members.
 * No argument is checked, so any field, including the amount and the dates, may be null, and the
 * getters then return null.
 */
package com.pridedor.budget.api;

import com.pridedor.folio.model.expense.ExpenseCategory;

import java.math.BigDecimal;
import java.util.Objects;

import org.joda.time.LocalDate;

/**
 * Immutable expense snapshot for the budget events; every field is set once in the constructor.
 */
public class ExpenseDtoImpl implements ExpenseDto {

    /**
     * Kept as a boxed Long, so an expense without an id stays null here and equals still works
     * through Objects.equals.
     */
    private final Long id;
    private final String name;
    private final ExpenseCategory category;
    private final String type;
    private final String description;
    private final boolean amortized;
    /**
     * Compared with BigDecimal.equals, which counts scale: 10.0 and 10.00 give unequal DTOs even
     * though the sums match.
     */
    private final BigDecimal amount;
    private final String currencyCode;
    private final LocalDate startDate;
    private final LocalDate endDate;

    /**
     * Ten positional arguments, four of them Strings (name, type, description, currencyCode);
     * swapping two of those compiles, so callers must keep this order.
     */
    public ExpenseDtoImpl(Long id, String name, ExpenseCategory category, String type, String description, boolean amortized, BigDecimal amount, String currencyCode, LocalDate startDate, LocalDate endDate) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.type = type;
        this.description = description;
        this.amortized = amortized;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ExpenseCategory getCategory() {
        return category;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isAmortized() {
        return amortized;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instanceof test, not a class check; an object of another ExpenseDto implementation
        // with the same values fails it and is unequal.
        if (!(o instanceof ExpenseDtoImpl)) {
            return false;
        }
        ExpenseDtoImpl that = (ExpenseDtoImpl) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(category, that.category) &&
                Objects.equals(type, that.type) &&
                Objects.equals(description, that.description) &&
                Objects.equals(amortized, that.amortized) &&
                Objects.equals(amount, that.amount) &&
                Objects.equals(currencyCode, that.currencyCode) &&
                Objects.equals(startDate, that.startDate) &&
                Objects.equals(endDate, that.endDate);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal DTOs land in the same hash bucket;
        // Objects.hash takes a null field as 0.
        return Objects.hash(id, name, category, type, description, amortized, amount, currencyCode, startDate, endDate);
    }

    @Override
    public String toString() {
        return "ExpenseDtoImpl{" +
                "id=" + id +
                ", name=" + name +
                ", category=" + category +
                ", type=" + type +
                ", description=" + description +
                ", amortized=" + amortized +
                ", amount=" + amount +
                ", currencyCode=" + currencyCode +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }
}
