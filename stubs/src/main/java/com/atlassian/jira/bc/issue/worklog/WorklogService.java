// Stand-in for Jira's WorklogService: validated logging of work on the stand-in's issues.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.issue.worklog.Worklog;

public interface WorklogService
{
    /** Null (with errors in the context) when the values are invalid; the author is the context's user. */
    WorklogResult validateCreate(JiraServiceContext jiraServiceContext, WorklogInputParameters params);

    /** Logs the work, adds it to the time spent and takes it off the remaining estimate; null when result is null. */
    Worklog createAndAutoAdjustRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogResult worklogResult, boolean dispatchEvent);
}
