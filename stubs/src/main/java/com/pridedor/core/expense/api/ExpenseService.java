// Replacement for the core add-on's ExpenseService: expense categories and issue expenses of the seed data, in memory.
package com.pridedor.core.expense.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.platform.api.user.UserRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jirahost.SeedData;
import jirahost.issues.Values;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Seed sections "expenseCategories": {id, name} and "expenses": {id, issueId, categoryId, date ("yyyy-MM-dd" or
 * relative to today, e.g. "-12d"), description, amount, user: key of the user who logged it}.
 */
public class ExpenseService
{
    private final IssueManager issueManager;
    private final Map<Integer, ExpenseCategory> categories = new LinkedHashMap<>();
    private final Map<Integer, Expense> expenses = new LinkedHashMap<>();
    private int lastCategoryId;
    private int lastExpenseId;

    public ExpenseService(IssueManager issueManager, UserRepository userRepository)
    {
        this.issueManager = issueManager;
        for (JsonElement element : SeedData.array("expenseCategories"))
        {
            JsonObject json = element.getAsJsonObject();
            ExpenseCategory category = new ExpenseCategory.Builder(json.get("name").getAsString()).id(json.get("id").getAsInt()).build();
            categories.put(category.getId(), category);
            lastCategoryId = Math.max(lastCategoryId, category.getId());
        }
        for (JsonElement element : SeedData.array("expenses"))
        {
            JsonObject json = element.getAsJsonObject();
            LocalDate date = LocalDate.fromDateFields(Values.date(json.get("date").getAsString()));
            Expense expense = new Expense.Builder(categories.get(json.get("categoryId").getAsInt()), date,
                    json.get("description").getAsString(), json.get("amount").getAsDouble(), Expense.ScopeType.ISSUE,
                    json.get("issueId").getAsLong(), userRepository.getUserByKeyEvenWhenUnknown(json.get("user").getAsString()), date).build();
            int id = json.get("id").getAsInt();
            expenses.put(id, expense.stored(id, expense.getExpenseCategory()));
            lastExpenseId = Math.max(lastExpenseId, id);
        }
    }

    public synchronized ServiceOutcome<Collection<ExpenseCategory>> getExpenseCategories()
    {
        return ServiceOutcomeImpl.<Collection<ExpenseCategory>>ok(new ArrayList<>(categories.values()));
    }

    /** Stores a category under a new id; names are unique, ignoring case. */
    public synchronized ServiceOutcome<ExpenseCategory> createExpenseCategory(ExpenseCategory category)
    {
        if (category == null || StringUtils.isBlank(category.getName()))
        {
            return ServiceOutcomeImpl.error("An expense category needs a name", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        for (ExpenseCategory existing : categories.values())
        {
            if (existing.getName().equalsIgnoreCase(category.getName().trim()))
            {
                return ServiceOutcomeImpl.error("The expense category " + existing.getName() + " exists", ErrorCollection.Reason.VALIDATION_FAILED);
            }
        }
        ExpenseCategory stored = new ExpenseCategory.Builder(category.getName().trim()).id(++lastCategoryId).build();
        categories.put(stored.getId(), stored);
        return ServiceOutcomeImpl.ok(stored);
    }

    public synchronized ServiceOutcome<Boolean> deleteExpenseCategory(int categoryId)
    {
        if (categories.remove(categoryId) == null)
        {
            return ServiceOutcomeImpl.error("No expense category with id " + categoryId, ErrorCollection.Reason.NOT_FOUND);
        }
        return ServiceOutcomeImpl.ok(true);
    }

    /** Stores the expense under a new id; it needs a known category, a date, a positive amount, a user and an existing issue. */
    public synchronized ServiceOutcome<Expense> createExpense(Expense expense)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        ExpenseCategory category = expense.getExpenseCategory() == null ? null : categories.get(expense.getExpenseCategory().getId());
        if (category == null)
        {
            errors.addError("expenseCategory", "Unknown expense category", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (expense.getExpenseDate() == null)
        {
            errors.addError("date", "An expense needs a date", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (!(expense.getAmount() > 0))
        {
            errors.addError("amount", "An expense needs a positive amount", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (expense.getCreatedByTempoUser() == null)
        {
            errors.addError("user", "An expense needs the user who logs it", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (expense.getScopeType() != Expense.ScopeType.ISSUE || issueManager.getIssueObject(expense.getScopeId()) == null)
        {
            errors.addError("scope", "No issue with id " + expense.getScopeId(), ErrorCollection.Reason.VALIDATION_FAILED);
        }
        if (errors.hasAnyErrors())
        {
            return ServiceOutcomeImpl.from(errors, null);
        }
        Expense stored = expense.stored(++lastExpenseId, category);
        expenses.put(stored.getId(), stored);
        return ServiceOutcomeImpl.ok(stored);
    }

    public synchronized ServiceOutcome<Boolean> deleteExpense(int expenseId)
    {
        if (expenses.remove(expenseId) == null)
        {
            return ServiceOutcomeImpl.error("No expense with id " + expenseId, ErrorCollection.Reason.NOT_FOUND);
        }
        return ServiceOutcomeImpl.ok(true);
    }

    public synchronized ServiceOutcome<Collection<Expense>> getExpensesByScope(Expense.ScopeType scopeType, Long[] scopeIds)
    {
        return ServiceOutcomeImpl.ok(find(scopeType, scopeIds, null, null));
    }

    /** The expenses from the pair's first day to its last day, both included. */
    public synchronized ServiceOutcome<Collection<Expense>> getExpensesByScopeAndDate(Pair<LocalDate, LocalDate> dates, Expense.ScopeType scopeType, Long[] scopeIds)
    {
        if (dates == null || dates.getLeft() == null || dates.getRight() == null)
        {
            return ServiceOutcomeImpl.error("A start and an end date are needed", ErrorCollection.Reason.VALIDATION_FAILED);
        }
        return ServiceOutcomeImpl.ok(find(scopeType, scopeIds, dates.getLeft(), dates.getRight()));
    }

    private Collection<Expense> find(Expense.ScopeType scopeType, Long[] scopeIds, LocalDate from, LocalDate to)
    {
        List<Long> ids = Arrays.asList(scopeIds);
        List<Expense> found = new ArrayList<>();
        for (Expense expense : expenses.values())
        {
            if (expense.getScopeType() == scopeType && ids.contains(expense.getScopeId())
                    && (from == null || !expense.getExpenseDate().isBefore(from))
                    && (to == null || !expense.getExpenseDate().isAfter(to)))
            {
                found.add(expense);
            }
        }
        return found;
    }
}
