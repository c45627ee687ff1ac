// Stand-in for Jira's ChangeHistoryManager: the recorded changes of the stand-in's issues.
package com.atlassian.jira.issue.changehistory;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

public interface ChangeHistoryManager
{
    /** The changes of one field of the issue, oldest first. */
    List<ChangeItemBean> getChangeItemsForField(Issue issue, String fieldName);

    List<ChangeHistory> getChangeHistoriesForUser(Iterable<Issue> issues, ApplicationUser user);
}
