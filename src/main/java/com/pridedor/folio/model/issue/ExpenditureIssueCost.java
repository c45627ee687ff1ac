/*
 * Pairs an issue with a cost that starts at zero and that subclasses assign, and hasCost tells
 * whether that cost differs from zero.
 */
package com.pridedor.folio.model.issue;

import java.math.BigDecimal;

/**
 * Depicts the cost of an expenditure generated on an issue
 */
public class ExpenditureIssueCost {
    
    protected IssueDetails issue;
    protected BigDecimal cost = BigDecimal.ZERO;

    public ExpenditureIssueCost(IssueDetails issue) {
        super();
        this.issue = issue;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public IssueDetails getIssue() {
        return issue;
    }
    
    /**
     * compareTo ignores scale, so a cost of 0.00 also counts as no cost.
     */
    public boolean hasCost(){
        return cost.compareTo(BigDecimal.ZERO) != 0;
    }

}
