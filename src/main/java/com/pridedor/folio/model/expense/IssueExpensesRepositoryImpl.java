/*
 * Converts issue-scoped expenses from the core expense service into folio Expense models.
 * getTempoIssueExpenses first loads the folio's scope through JIRAService and then asks
 * ExpenseService for ISSUE expenses on the scope's issue ids within the folio's date window. The
 * public getIssueExpenses maps each result to a one-off actual expense, taking category, currency,
 * account and labels from the matching scope issue. The filtered overloads and getExpenseTypes
 * rebuild that full list on every call and filter it in memory. deleteExpense passes the id
 * straight to the core service.
 */
package com.pridedor.folio.model.expense;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.core.expense.api.ExpenseService;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.issue.Scope;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.RateTableService;
import com.pridedor.folio.service.jira.collectors.IssueBasicInfoCallback;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IssueExpensesRepositoryImpl implements IssueExpensesRepository {

    private static final Logger logger = Logger.getLogger(IssueExpensesRepositoryImpl.class);

    @Autowired
    private com.pridedor.core.expense.api.ExpenseService expenseService;
    @Autowired
    private JIRAService jiraService;
    @Autowired
    private AccountService accountService;
    @Autowired
    private RateTableService rateTableService;

    @Override
    public List<Expense> getIssueExpenses(FolioUser user, Folio folio) {
        // Scope and expenses are fetched again on every call; nothing is cached between calls.
        ScopeWithIssueExpenses scopeWithIssueExpenses = getTempoIssueExpenses(user, folio);
        return scopeWithIssueExpenses.getIssueExpenses().stream()
                .map(issueExpense -> {
                    IssueDetails issue = scopeWithIssueExpenses.getIssue(issueExpense.getScopeId());
                    // The id comes from the core expense's id, negated, so the same core expense
                    // always maps to the same folio id.
                    Expense expense = new Expense(generatedId(issueExpense));
                    expense.setAmount(BigDecimal.valueOf(issueExpense.getAmount()));
                    expense.setStartDate(issueExpense.getExpenseDate());
                    // Each core expense becomes exactly one actual, non-amortized occurrence on
                    // its expense date, with no end date and no baseline.
                    expense.setFrequency(Frequency.ONCE);
                    expense.setAmortized(false);
                    expense.setNumberOfOccurrences(1);
                    expense.setEndDate(null);
                    expense.setActual(true);
                    expense.setBaselineId(null);
                    expense.setFolioId(folio.getId());
                    expense.setName(issueExpense.getDescription());
                    // Reporter stays null when the core expense has no creating user.
                    expense.setReporter(((issueExpense.getCreatedByTempoUser() != null) ? issueExpense.getCreatedByTempoUser().getKey() : null));
                    expense.setRevenue(false);
                    // Uncategorised expenses get an empty-string type rather than null, and
                    // getExpenseTypes returns that value as well.
                    expense.setType(((issueExpense.getExpenseCategory() != null) ? issueExpense.getExpenseCategory().getName() : ""));
                    // CAPEX is chosen only when the issue was found in the scope and is
                    // capitalized in this folio. A missing issue always yields OPEX.
                    expense.setCategory((issue != null && issue.isCapitalizedIn(folio)) ? ExpenseCategory.CAPEX : ExpenseCategory.OPEX);
                    expense.setCurrencyCode(getCurrency(user, folio, issue));
                    expense.setAccountKey(issue != null && issue.getAccount() != null ? issue.getAccount().getKey() : null);
                    expense.setLabels(issue != null ? issue.getLabels() : null);
                    // When the scope has no matching issue, a placeholder IssueDetails is built
                    // from the core expense's own id with its other fields null, so every mapped
                    // expense carries an issue.
                    expense.setIssue(issue != null ? issue : new IssueDetails((long) issueExpense.getId(), null, null, null));
                    return expense;
                })
                .collect(Collectors.toList());
    }

    /**
     * Currency falls back in order: the issue account's price table, then the default price rate
     * table, then the folio currency. For example, an issue with no account and no default table
     * resolves to the folio's currency. An expense with no scope issue skips both table lookups.
     */
    private String getCurrency(FolioUser user, Folio folio, IssueDetails issue) {
        if (issue == null) {
            return folio.getCurrencyCode();
        }

        String currency = null;
        if (issue.getAccount() != null) {
            ServiceOutcome<RateTable> accountPriceTable = rateTableService.getAccountPriceTable(user, issue.getAccount().getId());
            // An invalid outcome or an empty table leaves currency null, so the default table is
            // tried next.
            if (accountPriceTable.isValid() && accountPriceTable.get() != null) {
                currency = accountPriceTable.get().getCurrencyCode();
            }
        }
        if (currency == null) {
            RateTable rateTable = rateTableService.getDefaultPriceRateTable().get();
            currency = rateTable != null ? rateTable.getCurrencyCode() : null;
        }
        if (currency == null) {
            currency = folio.getCurrencyCode();
        }
        return currency;
    }

    /**
     * Negates the core id, so core expense 42 becomes folio expense -42.
     */
    private Long generatedId(com.pridedor.core.expense.api.Expense issueExpense) {
        return -1L * issueExpense.getId();
    }

    @Override
    public List<Expense> getIssueExpenses(FolioUser user, Folio folio, List<String> categories, List<String> types) {
        // An expense is kept only when it passes both the category predicate and the type
        // predicate.
        return Lists.newArrayList(Iterables.filter(getIssueExpenses(user, folio), Predicates.and(Expenditure.Predicates.hasCategoryIn(categories), Expenditure.Predicates.hasTypeIn(types))));
    }

    /**
     * Category-only filter, used by getExpenseTypes.
     */
    private List<Expense> getIssueExpenses(FolioUser user, Folio folio, List<String> categories) {
        return Lists.newArrayList(Iterables.filter(getIssueExpenses(user, folio), Expenditure.Predicates.hasCategoryIn(categories)));
    }

    @Override
    public List<String> getExpenseTypes(FolioUser user, Folio folio, List<String> requestedCategories) {
        // One entry per matching expense, so the list can hold repeated types and empty strings.
        return getIssueExpenses(user, folio, requestedCategories).stream()
                .map(Expenditure::getType)
                .collect(Collectors.toList());
    }

    @Override
    public ServiceOutcome<Boolean> deleteExpense(int expenseId) {
        return expenseService.deleteExpense(expenseId);
    }

    private ScopeWithIssueExpenses getTempoIssueExpenses(FolioUser user, Folio folio) {
        // The callback is built fresh on each call from the current issue types and the account
        // service.
        Scope scope = jiraService.getScope(user, folio, issueDataCallback());
        Set<Long> folioIssueIds = scope.getIssueIds();

        // The window runs from the folio's start date to its last active date, and the scope's
        // issue id set is passed as an array.
        ServiceOutcome<Collection<com.pridedor.core.expense.api.Expense>> issueExpensesOutcome = expenseService.getExpensesByScopeAndDate(Pair.of(folio.getStartDate(), folio.getLastActiveDate()), com.pridedor.core.expense.api.Expense.ScopeType.ISSUE, folioIssueIds.toArray(new Long[0]));
        // A failed lookup is logged with all error messages and turns into an empty expense list.
        // Callers get no exception and see no expenses.
        if (!issueExpensesOutcome.isValid()) {
            logger.warn("There was an error retrieving issue expenses of folio " + folio.getName() + " (" + folio.getId() + "): " + ErrorCollectionUtils.allErrorMessagesOf(issueExpensesOutcome.getErrorCollection()));
            return new ScopeWithIssueExpenses(scope, Collections.EMPTY_LIST);
        }
        return new ScopeWithIssueExpenses(scope, issueExpensesOutcome.get());
    }

    private IssueBasicInfoCallback issueDataCallback() {
        return new IssueBasicInfoCallback(jiraService.getIssueTypes(), accountService);
    }

    /**
     * Pairs the scope with its fetched expenses so the mapping step can look up each expense's
     * issue by scope id. The mapping code treats a null from getIssue as an expense whose issue is
     * outside the scope.
     */
    private class ScopeWithIssueExpenses {
        private Scope scope;
        private Collection<com.pridedor.core.expense.api.Expense> issueExpenses;

        ScopeWithIssueExpenses(Scope scope, Collection<com.pridedor.core.expense.api.Expense> issueExpenses) {
            this.scope = scope;
            this.issueExpenses = issueExpenses;
        }

        public Scope getScope() {
            return scope;
        }

        public Collection<com.pridedor.core.expense.api.Expense> getIssueExpenses() {
            return issueExpenses;
        }

        public IssueDetails getIssue(long issueId) {
            return scope.getIssue(issueId);
        }
    }
}
