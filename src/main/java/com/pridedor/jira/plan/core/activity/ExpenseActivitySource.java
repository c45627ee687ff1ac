/*
 * Provides the expenses logged on an issue as issue activities and registers itself with the
 * activity registry when constructed. For each request it loads the issue's expenses and keeps
 * those the current user may view. It then converts them with a converter whose Jira and team
 * policies are built for that user and issue. The source counts as active when the user has
 * timesheets or budgets access.
 */
package com.pridedor.jira.plan.core.activity;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.core.activity.api.IssueActivity;
import com.pridedor.core.activity.api.IssueActivitySource;
import com.pridedor.core.activity.api.IssueActivitySourceRegistry;
import com.pridedor.core.expense.api.Expense;
import com.pridedor.core.expense.api.ExpenseService;
import com.pridedor.core.permission.api.JiraWorklogActionPolicy;
import com.pridedor.core.permission.api.PermissionCheckService;
import com.pridedor.core.permission.api.TempoAccessService;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.activity.TeamWorklogActionPolicy;
import com.pridedor.platform.api.service.ServiceException;
import com.pridedor.platform.api.user.UserContext;

import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class ExpenseActivitySource implements IssueActivitySource {
    private final PermissionCheckService permissionCheckService;
    private final TempoAccessService tempoAccessService;
    private final TeamPermissionResolver teamPermissionResolver;
    private final UserContext userContext;
    private final ExpenseService expenseService;

    @Autowired
    public ExpenseActivitySource(IssueActivitySourceRegistry registry,
                                 PermissionCheckService permissionCheckService,
                                 ExpenseService expenseService,
                                 TempoAccessService tempoAccessService,
                                 TeamPermissionResolver teamPermissionResolver,
                                 UserContext userContext) {

        this.permissionCheckService = permissionCheckService;
        this.expenseService = expenseService;
        this.tempoAccessService = tempoAccessService;
        this.teamPermissionResolver = teamPermissionResolver;
        this.userContext = userContext;
        // Called after all fields are assigned, so the registry never sees a half-initialized
        // source.
        registry.register(this);
    }

    @Override
    public boolean isActive() {
        return this.tempoAccessService.hasTimesheetsAccess() || this.tempoAccessService.hasBudgetsAccess();
    }

    @Override
    public String getSourceType() {
        return "expense";
    }

    @Override
    public Collection<IssueActivity> getActivities(int issueId) {
        ExpenseActivityConverter expenseActivityConverter = activityConverter(issueId);
        // The public two-argument overload lets a caller supply its own converter for the same
        // issue.
        return getActivities(issueId, expenseActivityConverter);
    }

    public Collection<IssueActivity> getActivities(int issueId, ExpenseActivityConverter expenseActivityConverter) {
        ServiceOutcome<Collection<Expense>> expensesOutcome =
                expenseService.getExpensesByScope(Expense.ScopeType.ISSUE, new Long[]{(long) issueId});
        ServiceException.check(expensesOutcome);
        Collection<Expense> expenses = expensesOutcome.get();
        IssueViewAllWorklogPermission permission = userPermissions(issueId);
        // Filtering runs before mapping, so hidden expenses are never converted.
        return expenses.stream().filter(permission::canView).map(expenseActivityConverter::toActivity).collect(Collectors.toList());
    }

    public ExpenseActivityConverter activityConverter(int issueId) {
        String userKey = userContext.currentUserKey();
        // The issue ID is passed as decimal text, for example 10042 becomes "10042", because the
        // permission APIs take an ID or a key.
        String issueIdOrKey = Integer.toString(issueId);
        JiraWorklogActionPolicy jiraPermissionCheck = JiraWorklogActionPolicy.create(userKey, issueIdOrKey, permissionCheckService);
        TeamWorklogActionPolicy teamPermissionCheck = TeamWorklogActionPolicy.create(userKey, teamPermissionResolver);
        return new ExpenseActivityConverter(getSourceType(), jiraPermissionCheck, teamPermissionCheck);
    }

    private IssueViewAllWorklogPermission userPermissions(int issueId) {
        String userKey = userContext.currentUserKey();
        String issueIdOrKey = Integer.toString(issueId);
        // The view-all permission is queried once per request, not once per expense.
        boolean canViewAll = permissionCheckService.hasPermissionsOnIssue(userKey, issueIdOrKey, new String[]{"PROJECT_VIEW_ALL_WORKLOGS"});
        return new IssueViewAllWorklogPermission(userKey, canViewAll);
    }

    /**
     * Captures one user's view rule for a single request.
     */
    static class IssueViewAllWorklogPermission {
        private final String userKey;
        private final boolean canViewAll;

        public IssueViewAllWorklogPermission(String userKey, boolean canViewAll) {
            this.userKey = userKey;
            this.canViewAll = canViewAll;
        }

        public boolean canView(Expense expense) {
            if (canViewAll) {
                return true;
            }
            // Without view-all permission, only expenses the user created are visible. An expense
            // with no creator is hidden.
            return expense.getCreatedByTempoUser() != null && userKey.equals(expense.getCreatedByTempoUser().getKey());
        }
    }
}
