/*
 * Groups the actual and planned costs of one issue, each split into position costs and expense
 * costs. The lists are stored and returned as given. getTotalActualCost combines only the two
 * actual lists through MathUtils.sumOf, so planned costs never enter it.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.issue.ExpenditureIssueCost;
import com.pridedor.folio.model.issue.ExpenseIssueCost;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.PositionIssueCost;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.util.math.Term;

import java.math.BigDecimal;
import java.util.List;

public class IssueCost
{
    private final IssueDetails issue;
    private final List<PositionIssueCost> actualPositionsCosts;
    private final List<ExpenseIssueCost> actualExpensesCosts;
    private final List<PositionIssueCost> plannedPositionsCosts;
    private final List<ExpenseIssueCost> plannedExpensesCosts;

    public IssueCost(IssueDetails issue,
                        List<PositionIssueCost> actualPositionsCosts,
                        List<ExpenseIssueCost> actualExpensesCosts,
                        List<PositionIssueCost> plannedPositionsCosts,
                        List<ExpenseIssueCost> plannedExpensesCosts)
    {

        this.issue = issue;
        this.actualPositionsCosts = actualPositionsCosts;
        this.actualExpensesCosts = actualExpensesCosts;
        this.plannedPositionsCosts = plannedPositionsCosts;
        this.plannedExpensesCosts = plannedExpensesCosts;
    }

    public IssueDetails getIssue()
    {
        return issue;
    }

    public List<PositionIssueCost> getActualPositionsCosts()
    {
        return actualPositionsCosts;
    }

    public List<ExpenseIssueCost> getActualExpensesCosts()
    {
        return actualExpensesCosts;
    }

    public List<PositionIssueCost> getPlannedPositionsCosts()
    {
        return plannedPositionsCosts;
    }

    public List<ExpenseIssueCost> getPlannedExpensesCosts()
    {
        return plannedExpensesCosts;
    }

    public BigDecimal getTotalActualCost()
    {
        return MathUtils.sumOf(totalActualPositionsCost(), totalActualExpensesCost());
    }

    private BigDecimal totalActualExpensesCost()
    {
        return totalCostOf(actualExpensesCosts);
    }

    private BigDecimal totalActualPositionsCost()
    {
        return totalCostOf(actualPositionsCosts);
    }

    /**
     * Lists.transform gives a lazy view, so each cost is read only when the Term values are
     * evaluated; the list must not be null.
     */
    private BigDecimal totalCostOf(List<? extends ExpenditureIssueCost> expenditureIssueCosts) {
        return MathUtils.sumOf(
                Lists.transform(expenditureIssueCosts, new Function<ExpenditureIssueCost, Term>()
                {
                    @Override
                    public Term apply(final ExpenditureIssueCost expenditureIssueCost)
                    {
                        return costOf(expenditureIssueCost);
                    }
                }));
    }

    /**
     * The Term reads getCost at evaluation time rather than copying the value.
     */
    private Term costOf(final ExpenditureIssueCost expenditureIssueCost)
    {
        return new Term()
        {
            @Override
            public BigDecimal value()
            {
                return expenditureIssueCost.getCost();
            }
        };
    }
}
