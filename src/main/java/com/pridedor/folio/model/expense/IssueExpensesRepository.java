/*
 * Contract for reading a folio's issue expenses for a user, optionally filtered by category and
 * type lists, listing the types for categories, and deleting an expense by int id with a
 * ServiceOutcome result.
 */
package com.pridedor.folio.model.expense;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;

/**
 * Retrieves folio issue expenses
 */
public interface IssueExpensesRepository {

    List<Expense> getIssueExpenses(FolioUser user, Folio folio);

    List<Expense> getIssueExpenses(FolioUser user, Folio folio, List<String> categories, List<String> types);

    List<String> getExpenseTypes(FolioUser user, Folio folio, List<String> categories);

    ServiceOutcome<Boolean> deleteExpense(int expenseId);
}
