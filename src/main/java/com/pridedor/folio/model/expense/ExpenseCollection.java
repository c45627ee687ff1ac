/*
 * Wraps a list of expenses and filters it by label, account or custom field constraints. Each
 * filter returns this unchanged when its criterion is blank or null, and otherwise returns a new
 * collection over a new list. The new collections still share the same Expense objects. list()
 * exposes the backing list itself, so callers and addAll change it in place.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldFilters;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ExpenseCollection implements ExpenditureCollection<Expense> {

    List<Expense> expenses = Lists.newArrayList();

    /**
     * Keeps the caller's list as given unless it is null, so later changes through addAll or
     * list() reach that list.
     */
    public ExpenseCollection(List<Expense> expenses) {
        this.expenses = expenses != null ? expenses : Lists.<Expense>newArrayList();
    }

    @Override
    public ExpenseCollection filterByLabel(String label, Folio folio, ExpenditureCollectionType type) {
        if (StringUtils.isBlank(label)) {
            return this;
        }

        List<Expense> expensesCopy = Lists.newArrayList();

        for (Expense expense : expenses) {
            if (expense.hasLabel(label)) {
                expensesCopy.add(expense);
            }
        }

        return new ExpenseCollection(expensesCopy);
    }

    @Override
    public ExpenseCollection filterByAccount(final String accountKey) {
        if(org.apache.commons.lang3.StringUtils.isBlank(accountKey)) {
            return this;
        }

        return new ExpenseCollection(Lists.newArrayList(Iterables.filter(expenses, new Predicate<Expense>() {
            @Override
            public boolean apply(Expense expense) {
                return expense.hasAccountKey(accountKey);
            }
        })));
    }

    @Override
    public ExpenseCollection filteredBy(CustomFieldFilters customFieldValues) {
        if (customFieldValues == null) {
            return this;
        }

        // Expenditure applies the custom field constraints; the result gets its own collection.
        return new ExpenseCollection(Expenditure.filterByCustomFieldsConstraints(expenses, customFieldValues));
    }

    @Override
    public boolean isEmpty() {
        return expenses.isEmpty();
    }

    @Override
    public List<Expense> list() {
        return expenses;
    }

    @Override
    public void initializeCustomFields(CustomFieldDao customFieldDao) {
        // Loads custom field values with one DAO call per expense.
        for (Expense expense : expenses) {
            expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
        }
    }

    @Override
    public int size() {
        return expenses.size();
    }

    @Override
    public Expense get(int index) {
        return expenses.get(index);
    }

    /**
     * Appends to the backing list, which may be the list passed to the constructor.
     */
    public void addAll(List<Expense> expenses) {
        this.expenses.addAll(expenses);
    }
}
