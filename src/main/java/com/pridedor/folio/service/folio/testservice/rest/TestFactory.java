/*
 * Defines how test code turns a Jira issue with its expenses, or a plan allocation, into a test
 * entry tagged with a reference id chosen by the caller.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.atlassian.jira.issue.Issue;
import com.pridedor.core.expense.api.Expense;
import com.pridedor.jira.plan.core.api.Allocation;

import java.util.List;

public interface TestFactory
{
    TestIssueEntry buildIssueEntry ( Issue issue,String referenceId,List<Expense> expenseList );
    TestPlanItemEntry buildPlanItemEntry ( Allocation allocation,String referenceId );
}
