/*
 * Presents an expense as an IssueActivity. The returned object reads the expense on every getter
 * call. Its type and its two permission policies come from the converter and are shared by every
 * activity it produces. An activity is editable or deletable when either the Jira policy or the
 * team policy allows it.
 */
package com.pridedor.jira.plan.core.activity;

import com.pridedor.core.activity.api.IssueActivity;
import com.pridedor.core.expense.api.Expense;
import com.pridedor.core.permission.api.JiraWorklogActionPolicy;
import com.pridedor.pgp.activity.TeamWorklogActionPolicy;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class ExpenseActivityConverter {

    private final String activityType;
    private final JiraWorklogActionPolicy jira;
    private final TeamWorklogActionPolicy team;

    public ExpenseActivityConverter(String activityType, JiraWorklogActionPolicy jiraPermissionCheck, TeamWorklogActionPolicy teamPermissionCheck) {
        this.activityType = activityType;
        this.jira = jiraPermissionCheck;
        this.team = teamPermissionCheck;
    }

    public IssueActivity toActivity(Expense expense) {
        return new IssueActivity() {

            @Override
            public int getId() {
                return expense.getId();
            }

            @Override
            public Number getValue() {
                return expense.getAmount();
            }

            @Override
            public String getDescription() {
                return expense.getDescription();
            }

            @Override
            public String getType() {
                return activityType;
            }

            @Override
            public boolean isAnonymized() {
                return false;
            }

            @Override
            public boolean isDeletable() {
                // The activity itself is passed to each policy. The team policy is consulted only
                // when the Jira policy refuses.
                return jira.canDelete(this) || team.canDelete(this);
            }

            @Override
            public boolean isEditable() {
                return jira.canEdit(this) || team.canEdit(this);
            }

            @Override
            public String getAssigneeKey() {
                // The creator is treated as the assignee. There is no assignee if the expense has no
                // creator user.
                return expense.getCreatedByTempoUser() == null ? null : expense.getCreatedByTempoUser().getKey();
            }

            @Override
            public LocalDateTime getDateTime() {
                // Expenses carry only a date, so they are placed at midnight of that day.
                return expense.getExpenseDate().toLocalDateTime(LocalTime.MIDNIGHT);
            }
        };
    }


}
