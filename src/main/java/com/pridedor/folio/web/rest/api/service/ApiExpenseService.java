/*
 * Declares the REST-level expense operations: add, delete, read, update, and listing the payments
 * of one expense. Each returns a ServiceOutcome holding either the value or an error collection.
 * The three mutating calls are marked to run in an Active Objects transaction; the two reads are
 * not.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.Payment;
import com.pridedor.folio.web.rest.api.model.expense.Expense;

import java.util.List;

public interface ApiExpenseService {
    @Transactional
    ServiceOutcome<Long> addExpense(FolioUser user, Folio folio, Expense expense);

    @Transactional
    ServiceOutcome<Boolean> deleteExpense(FolioUser user, Long expenseId);

    ServiceOutcome<Expense> getExpense(FolioUser user, Long expenseId);

    @Transactional
    ServiceOutcome<Expense> updateExpense(FolioUser user, Expense expense);

    ServiceOutcome<List<Payment>> getExpensePayments(FolioUser user, Long expenseId);
}
