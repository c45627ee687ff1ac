// Replacement for the core add-on's ExpenseCategory: a named kind of expense.
package com.pridedor.core.expense.api;

public class ExpenseCategory
{
    private final int id;
    private final String name;

    private ExpenseCategory(Builder builder)
    {
        this.id = builder.id == null ? 0 : builder.id;
        this.name = builder.name;
    }

    /** 0 for a category not stored yet. */
    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public static class Builder
    {
        private final String name;
        private Integer id;

        public Builder(String name)
        {
            this.name = name;
        }

        public Builder id(Integer id)
        {
            this.id = id;
            return this;
        }

        public ExpenseCategory build()
        {
            return new ExpenseCategory(this);
        }
    }
}
