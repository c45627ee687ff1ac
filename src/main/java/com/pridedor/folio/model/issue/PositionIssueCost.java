package com.pridedor.folio.model.issue;

import com.pridedor.folio.model.expense.Position;

import java.math.BigDecimal;

/**
 * Holds an issue effort spent on a {@link com.pridedor.folio.model.expense.Position}
 * and its generated cost
 */
public class PositionIssueCost extends ExpenditureIssueCost{
    
    private Position position;
    private BigDecimal effort = BigDecimal.ZERO;

    public PositionIssueCost(Position position, IssueDetails issue) {
        super(issue);
        this.position = position;
    }

    /**
     * Sets the effort and returns the current reference.
     * @param effort
     *            the effort to set
     * @return this issue cost
     */
    public PositionIssueCost withEffort(BigDecimal effort) {
        this.effort = effort;
        return this;
    }

    /**
     * Sets the cost and returns the current reference.
     * @param cost
     *            the cost to set
     * @return this cost
     */
    public PositionIssueCost withCost(BigDecimal cost) {
        this.cost = cost;
        return this;
    }

    /**
     * Does the same job as {@link #withEffort(BigDecimal)} but reads better sometimes
     */
    public PositionIssueCost andEffort(BigDecimal effort) {
        return withEffort(effort);
    }

    /**
     * @return the effort
     */
    public BigDecimal getEffort() {
        return effort;
    }

    /**
     * @return the position
     */
    public Position getPosition() {
        return position;
    }

    
}
