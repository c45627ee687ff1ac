/*
 * Spring service that copies fields from an issue and its expenses, or from an allocation, into
 * the entry objects sent back to tests. The reference id passes through unchanged, so callers can
 * match each entry to the thing they asked for. Issue fields are set first, then each expense
 * becomes one expense entry, in the order of the input list.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.atlassian.jira.issue.Issue;
import com.google.common.collect.Lists;
import com.pridedor.core.expense.api.Expense;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.jira.plan.core.api.Allocation;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TestFactoryImpl extends AbstractFactory implements TestFactory
{
    @Override
    public TestIssueEntry buildIssueEntry ( Issue issue,String referenceId,List<Expense> issueExpenses ) {
        TestIssueEntry entry = new TestIssueEntry ();
        entry.referenceId = referenceId;
        entry.id = issue.getId ();
        entry.key = issue.getKey ();
        entry.type = issue.getIssueTypeId ();
        entry.assignee = issue.getAssigneeId ();
        entry.summary = issue.getSummary ();
        entry.dueDate = issue.getDueDate ();
        entry.statusId = issue.getStatusId ();

        entry.issueExpenses = buildIssueExpenseEntry (issueExpenses);
        return entry;
    }

    /**
     * Gives one entry per expense, in input order, and an empty list for an empty input. The
     * category id is read through getExpenseCategory, so each expense must have a category.
     */
    private List<TestIssueExpenseEntry> buildIssueExpenseEntry (List<Expense> issueExpenses) {
        List<TestIssueExpenseEntry> entries = Lists.newArrayList ();
        for (Expense issueExpense : issueExpenses)
        {
            TestIssueExpenseEntry entry = new TestIssueExpenseEntry ();
            entry.id = issueExpense.getId ();
            entry.date = issueExpense.getExpenseDate ();
            entry.amount = issueExpense.getAmount ();
            entry.categoryId = issueExpense.getExpenseCategory ().getId ();
            entry.description = issueExpense.getDescription ();

            entries.add (entry);
        }

        return entries;
    }

    /**
     * Copies only the allocation id and its plan item id. The other entry fields come from the
     * caller's reference id.
     */
    @Override public TestPlanItemEntry buildPlanItemEntry ( Allocation allocation,String referenceId )
    {
        TestPlanItemEntry entry = new TestPlanItemEntry ();
        entry.referenceId = referenceId;
        entry.id = allocation.getId ();
        entry.planItemId = allocation.getPlanItemId ();
        return entry;
    }
}
