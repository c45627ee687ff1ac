/*
 * Builds per-issue cost lists for one scope and period, kept apart as actual or planned and as
 * position or expense costs. The constructor seeds an empty list for each scope issue in all four
 * maps. The add methods send their inputs to addExpenditures, which asks each expenditure for its
 * cost on every seeded issue. list then wraps each issue's four lists in an IssueCost. Only issues
 * present in the scope at construction ever get entries, and adds must happen before list for
 * their costs to appear.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.issue.ExpenditureIssueCost;
import com.pridedor.folio.model.issue.ExpenseIssueCost;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.PositionIssueCost;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.time.Period;

import java.util.List;
import java.util.Map;

public class IssuesCosts {

    private Scope scope;

    private Period period;

    /**
     * Keys are the IssueDetails objects taken from the scope at construction, so lookups depend on
     * IssueDetails equality.
     */
    private Map<IssueDetails, List<PositionIssueCost>> actualPositionCostsByIssue = Maps.newHashMap();
    private Map<IssueDetails, List<ExpenseIssueCost>> actualExpenseCostsByIssue = Maps.newHashMap();

    private Map<IssueDetails, List<PositionIssueCost>> plannedPositionCostsByIssue = Maps.newHashMap();
    private Map<IssueDetails, List<ExpenseIssueCost>> plannedExpenseCostsByIssue = Maps.newHashMap();

    public IssuesCosts(Scope scope, Period period) {
        this.scope = scope;
        this.period = period;
        for (IssueDetails issue : this.scope.getIssues()) {
            actualPositionCostsByIssue.put(issue, Lists.<PositionIssueCost>newArrayList());
            actualExpenseCostsByIssue.put(issue, Lists.<ExpenseIssueCost>newArrayList());
            plannedPositionCostsByIssue.put(issue, Lists.<PositionIssueCost>newArrayList());
            plannedExpenseCostsByIssue.put(issue, Lists.<ExpenseIssueCost>newArrayList());
        }
    }

    public void addActualPositions(List<Position> actualPositions) {
        addPositions(actualPositions, actualPositionCostsByIssue);
    }

    public void addPlannedPositions(List<Position> plannedPositions) {
        addPositions(plannedPositions, plannedPositionCostsByIssue);
    }

    public void addActualExpenses(List<Expense> actualExpenses) {
        addExpenses(actualExpenses, actualExpenseCostsByIssue);
    }

    public void addPlannedExpenses(List<Expense> plannedExpenses) {
        addExpenses(plannedExpenses, plannedExpenseCostsByIssue);
    }

    private void addExpenses(List<Expense> expenses, Map<IssueDetails, List<ExpenseIssueCost>> expenseCostsByIssue) {
        addExpenditures(expenses, expenseCostsByIssue);
    }

    private void addPositions(List<Position> actualPositions, Map<IssueDetails, List<PositionIssueCost>> positionCostsByIssue) {
        addExpenditures(actualPositions, positionCostsByIssue);
    }

    /**
     * Makes one getCostOnIssue call for each pair of expenditure and seeded issue. For example, 3
     * expenditures over 10 issues make 30 calls. The unchecked cast assumes the returned cost type
     * matches the map's list type.
     */
    private <T extends Expenditure, E extends ExpenditureIssueCost> void addExpenditures(List<T> expenditures, Map<IssueDetails, List<E>> expenditureCostsByIssue) {
        for (T expenditure : expenditures) {
            for (Map.Entry<IssueDetails, List<E>> entry : expenditureCostsByIssue.entrySet()) {
                IssueDetails issue = entry.getKey();
                List<E> existingExpenditures = entry.getValue();
                E costOnIssue = (E) expenditure.getCostOnIssue(issue, scope, period);
                // Costs without hasCost are dropped, so each issue lists only the expenditures
                // that actually contribute to it.
                if (costOnIssue.hasCost()) {
                    existingExpenditures.add(costOnIssue);
                }
            }
        }
    }

    public List<IssueCost> list() {
        // alwaysTrue selects every issue the scope returns.
        return list(Predicates.<IssueDetails>alwaysTrue());
    }

    public List<IssueCost> list(Predicate<IssueDetails> issuePredicate) {
        List<IssueCost> issueCosts = Lists.newArrayList();
        // Each IssueCost receives the list instances held in the maps, looked up by issue.
        for (IssueDetails issue : scope.getIssues(issuePredicate)) {
            issueCosts.add(new IssueCost(issue,
                    actualPositionCostsByIssue.get(issue),
                    actualExpenseCostsByIssue.get(issue),
                    plannedPositionCostsByIssue.get(issue),
                    plannedExpenseCostsByIssue.get(issue)));
        }
        return issueCosts;
    }

}
