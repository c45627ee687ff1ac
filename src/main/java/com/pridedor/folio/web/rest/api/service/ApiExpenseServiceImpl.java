/*
 * Adapts the core ExpenseService to the REST expense model. Each method hands its work to
 * doWithUserWithAccessFolioPermission as a command. folioDao and datePickerHelper are not declared
 * here, so they come from AbstractResultService. Inside each command, the REST model is converted
 * to a core entry and the core service is called. An invalid outcome is re-wrapped as its error
 * collection with a null value, and a valid one is mapped back to a REST type.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.api.model.Payment;
import com.pridedor.folio.web.rest.api.model.expense.Expense;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiExpenseServiceImpl extends AbstractResultService implements ApiExpenseService {
    @Autowired
    private ExpenseService expenseService;

    @Override
    public ServiceOutcome<Long> addExpense(final FolioUser user, final Folio folio, final Expense expense) {
        // Only the new expense's id reaches the caller, not the stored model.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Long>>() {
            @Override
            public ServiceOutcome<Long> execute() throws Exception {
                // The create entry is built from the REST expense together with the target folio
                // and the inherited date helper before the core call.
                ExpenseEntry expenseEntry = expense.toCreateEntry(user, folio, datePickerHelper);
                ServiceOutcome<com.pridedor.folio.model.expense.Expense> addExpenseOutcome = expenseService
                        .addExpense(user, folio, expense.modelCategory(), expense.type, expenseEntry);
                // The errors are copied into a new outcome because the core outcome's value type
                // is the model Expense, not Long.
                if (!addExpenseOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(addExpenseOutcome.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(addExpenseOutcome.getReturnedValue().getId());
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deleteExpense(final FolioUser user, final Long expenseId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // The core outcome already carries a Boolean, so it passes through unchanged
                // inside the permission wrapper.
                return expenseService.deleteExpense(user, expenseId);
            }
        });
    }

    @Override
    public ServiceOutcome<Expense> getExpense(final FolioUser user, final Long expenseId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Expense>>() {
            @Override
            public ServiceOutcome<Expense> execute() throws Exception {
                // The model type is fully qualified because the REST Expense is imported under the
                // same simple name.
                ServiceOutcome<com.pridedor.folio.model.expense.Expense> expense = expenseService.getExpense(user,
                                                                                                                 expenseId);
                if (!expense.isValid()) {
                    return ServiceOutcomeImpl.from(expense.getErrorCollection(), null);
                }
                // The folio is looked up by expense id only after the expense loaded successfully.
                // It is then passed to fromModel alongside the model expense.
                Folio folio = folioDao.findByExpenseId(expenseId);
                return ServiceOutcomeImpl.ok(Expense.fromModel(expense.getReturnedValue(), folio));
            }
        });
    }

    @Override
    public ServiceOutcome<Expense> updateExpense(final FolioUser user, final Expense expense) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Expense>>() {
            @Override
            public ServiceOutcome<Expense> execute() throws Exception {
                // The owning folio is found from the id carried in the REST expense itself. Both
                // the update entry and the core call therefore use the folio that stored expense
                // belongs to, not one supplied by the caller.
                Folio folio = folioDao.findByExpenseId(expense.id);
                ExpenseEditEntry expenseEditEntry = expense.toUpdateEntry(user, folio, datePickerHelper);
                ServiceOutcome<com.pridedor.folio.model.expense.Expense> expenseUpdateOutcome = expenseService
                        .updateExpense(user, folio, expenseEditEntry);
                if (!expenseUpdateOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(expenseUpdateOutcome.getErrorCollection(), null);
                }
                // The returned REST expense is rebuilt from the updated model, so it reflects what
                // the core service stored rather than the request body.
                return ServiceOutcomeImpl
                        .ok(Expense.fromModel(expenseUpdateOutcome.getReturnedValue(), folio));
            }
        });
    }

    @Override
    public ServiceOutcome<List<Payment>> getExpensePayments(final FolioUser user, final Long expenseId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<Payment>>>() {
            @Override
            public ServiceOutcome<List<Payment>> execute() throws Exception {
                // Here the folio is loaded before the expense is checked. In getExpense, the check
                // comes first.
                final Folio folio = folioDao.findByExpenseId(expenseId);
                final ServiceOutcome<com.pridedor.folio.model.expense.Expense>
                        expense = expenseService.getExpense(user, expenseId);
                if (!expense.isValid()) {
                    return ServiceOutcomeImpl.from(expense.getErrorCollection(), null);
                }
                // Payments are computed over the folio's own period, which requires the folio
                // lookup to have found a folio. Each model payment is then mapped to the REST
                // Payment type.
                final List<com.pridedor.folio.model.expense.Payment> payments = expense.getReturnedValue()
                        .getPayments(folio, folio.getPeriod());
                return ServiceOutcomeImpl.ok(Payment.fromModels(payments));
            }
        });
    }
}
