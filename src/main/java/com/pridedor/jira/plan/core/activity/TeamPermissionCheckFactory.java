/*
 * Creates the per-user check that decides whether plan logs may be edited or deleted.
 */
package com.pridedor.jira.plan.core.activity;

public interface TeamPermissionCheckFactory {
    PlanIssueActivitySource.TeamPermissionCheck forUser(String userKey);
}
