/*
 * Lazily loads a folio's expenses of one collection type on the first get() that finds no stored
 * result, then keeps that result in the expenses field. The selection chooses between two loads. A
 * filtered load uses the requested categories, expense types, label and account. A plain load is
 * filtered by label only. ACTUAL collections also pull in issue expenses. Custom field values are
 * loaded and filtered only when the selection asks for them. isEmpty reports the stored list, so
 * it is true until get() has loaded something.
 */
package com.pridedor.folio.service.expense;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseCollection;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.IssueExpensesRepository;
import com.pridedor.folio.model.user.FolioUser;

import java.io.Serializable;
import java.util.List;

public class ExpenseListImpl implements LazyList<Expense>, Serializable
{
    private static final long serialVersionUID = 553574427034103085L;
    private FolioUser user;
    private Folio folio;
    private ExpenditureCollectionType type;
    private ExpenditureSelection expenditureSelection;
    private ExpenseDao expenseDao;
    private CustomFieldDao customFieldDao;
    private IssueExpensesRepository issueExpensesRepository;
    private List<Expense> expenses = Lists.newArrayList();

    public ExpenseListImpl(FolioUser user, Folio folio, ExpenditureCollectionType type, ExpenditureSelection expenditureSelection, ExpenseDao expenseDao,
        CustomFieldDao customFieldDao, IssueExpensesRepository issueExpensesRepository)
    {
        this.user = user;
        this.folio = folio;
        this.type = type;
        this.expenditureSelection = expenditureSelection;
        this.expenseDao = expenseDao;
        this.customFieldDao = customFieldDao;
        this.issueExpensesRepository = issueExpensesRepository;
    }

    @Override
    public List<Expense> get()
    {
        // This local shadows the field, and the assignments below change only the local until it
        // is written back at the end.
        ExpenseCollection expenses = new ExpenseCollection(this.expenses);
        // Only a non-empty result is reused; if the last load found nothing, each get() queries
        // the DAO again.
        if (!expenses.isEmpty())
        {
            return expenses.list();
        }
        if (expenditureSelection.isFiltered())
        {
            // Filtered, but no categories of this type were requested, so a new empty list is
            // returned and nothing is stored.
            if (!expenditureSelection.hasExpenseSelection(type))
            {
                return Lists.newArrayList();
            }

            // Load only the expenses of the requested categories
            List<String> requestedCategories = expenditureSelection.getRequestedCategoriesOf(type);
            ExpenseCollection expenseCollection =
                new ExpenseCollection(expenseDao.getExpenses(folio, requestedCategories,
                    expenditureSelection.getExpenseTypes(), type, expenditureSelection.getBaselineId(type)));
            // Issue expenses are added only for ACTUAL, and before label and account filtering, so
            // those filters apply to them as well.
            if (type == ExpenditureCollectionType.ACTUAL)
            {
                expenseCollection.addAll(issueExpensesRepository.getIssueExpenses(user, folio, requestedCategories,
                    expenditureSelection.getExpenseTypes()));
            }
            expenses =
                expenseCollection.filterByLabel(expenditureSelection.getLabel(), folio, type).filterByAccount(
                    expenditureSelection.getAccountKey());
        }
        else
        {
            ExpenseCollection expenseCollection = new ExpenseCollection(expenseDao.getExpenses(folio, type, expenditureSelection.getBaselineId(type)));
            if (type == ExpenditureCollectionType.ACTUAL)
            {
                expenseCollection.addAll(issueExpensesRepository.getIssueExpenses(user, folio));
            }
            expenses = expenseCollection.filterByLabel(expenditureSelection.getLabel(), folio, type);
        }

        if (expenditureSelection.isWithCustomField())
        {
            // Custom field values are only loaded when requested
            if (!expenses.isEmpty())
            {
                // Reached only for a non-empty collection, so the custom field DAO is not called
                // when there is nothing to filter; values are initialised before filteredBy runs.
                expenses.initializeCustomFields(customFieldDao);
                expenses = expenses.filteredBy(expenditureSelection.getCustomFieldsFilters());
            }
        }
        // Storing the list lets later get() and isEmpty() calls see it.
        this.expenses = expenses.list();
        return this.expenses;
    }

    @Override
    public boolean isEmpty()
    {
        return expenses.isEmpty();
    }
}
