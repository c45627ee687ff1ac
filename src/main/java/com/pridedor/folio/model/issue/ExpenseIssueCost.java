package com.pridedor.folio.model.issue;

import com.pridedor.folio.model.expense.Expense;

import java.math.BigDecimal;

/**
 * Holds an issue cost spent on an {@link com.pridedor.folio.model.expense.Expense}
 */
public class ExpenseIssueCost extends ExpenditureIssueCost{

    private Expense expense;
    private boolean direct = false;

    public ExpenseIssueCost(Expense expense, IssueDetails issue) {
        super(issue);
        this.expense = expense;
    }

    /**
     * Identical to anIndirectIssueCost; both start with zero cost and are not marked direct.
     */
    public static ExpenseIssueCost zeroCost(Expense expense, IssueDetails issue){
        return new ExpenseIssueCost(expense, issue);
    }

    public static ExpenseIssueCost anIndirectIssueCost(Expense expense, IssueDetails issue){
        return new ExpenseIssueCost(expense, issue);
    }

    /**
     * The only factory that marks the cost as direct.
     */
    public static ExpenseIssueCost aDirectIssueCost(Expense expense, IssueDetails issue){
        return new ExpenseIssueCost(expense, issue).direct();
    }

    /**
     * Sets the cost and returns the current reference.
     * @param cost
     *            the cost to set
     * @return this cost
     */
    public ExpenseIssueCost withCost(BigDecimal cost) {
        // Mutates and returns this, so chained calls all change the same instance.
        this.cost = cost;
        return this;
    }

    /**
     * Point out that this is a direct cost
     * 
     * @return this cost
     */
    public ExpenseIssueCost direct() {
        this.direct = true;
        return this;
    }

    /**
     * Does the same job as {@link #withCost(BigDecimal)} but reads better sometimes
     */
    public ExpenseIssueCost of(BigDecimal cost) {
        return withCost(cost);
    }

    /**
     * @return the expense
     */
    public Expense getExpense() {
        return expense;
    }

    public boolean isDirect() {
        return direct;
    }
}
