// Replacement for the core add-on's Expense: an amount spent on a day, logged against an issue by a user.
package com.pridedor.core.expense.api;

import com.pridedor.platform.api.user.TempoUser;

import org.joda.time.LocalDate;

public class Expense
{
    public enum ScopeType
    {
        ISSUE
    }

    private final int id;
    private final ExpenseCategory expenseCategory;
    private final LocalDate expenseDate;
    private final String description;
    private final Double amount;
    private final ScopeType scopeType;
    private final Long scopeId;
    private final TempoUser createdBy;
    private final LocalDate created;

    private Expense(int id, Builder builder)
    {
        this.id = id;
        this.expenseCategory = builder.expenseCategory;
        this.expenseDate = builder.expenseDate;
        this.description = builder.description;
        this.amount = builder.amount;
        this.scopeType = builder.scopeType;
        this.scopeId = builder.scopeId;
        this.createdBy = builder.createdBy;
        this.created = builder.created;
    }

    /** The same expense under its stored id and category. */
    Expense stored(int storedId, ExpenseCategory storedCategory)
    {
        Builder builder = new Builder(storedCategory, expenseDate, description, amount, scopeType, scopeId, createdBy, created);
        return new Expense(storedId, builder);
    }

    /** 0 for an expense not stored yet. */
    public int getId()
    {
        return id;
    }

    public ExpenseCategory getExpenseCategory()
    {
        return expenseCategory;
    }

    public LocalDate getExpenseDate()
    {
        return expenseDate;
    }

    public String getDescription()
    {
        return description;
    }

    public double getAmount()
    {
        return amount == null ? 0d : amount;
    }

    ScopeType getScopeType()
    {
        return scopeType;
    }

    public long getScopeId()
    {
        return scopeId == null ? 0L : scopeId;
    }

    public TempoUser getCreatedByTempoUser()
    {
        return createdBy;
    }

    public static class Builder
    {
        private final ExpenseCategory expenseCategory;
        private final LocalDate expenseDate;
        private final String description;
        private final Double amount;
        private final ScopeType scopeType;
        private final Long scopeId;
        private final TempoUser createdBy;
        private final LocalDate created;

        public Builder(ExpenseCategory expenseCategory, LocalDate expenseDate, String description, Double amount,
                       ScopeType scopeType, Long scopeId, TempoUser createdBy, LocalDate created)
        {
            this.expenseCategory = expenseCategory;
            this.expenseDate = expenseDate;
            this.description = description;
            this.amount = amount;
            this.scopeType = scopeType;
            this.scopeId = scopeId;
            this.createdBy = createdBy;
            this.created = created;
        }

        public Expense build()
        {
            return new Expense(0, this);
        }
    }
}
