// Stand-in for Jira's WorklogInputParameters: the values of a worklog to log.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.Issue;

import java.util.Date;

public interface WorklogInputParameters
{
    Issue getIssue();

    Date getStartDate();

    /** A duration in Jira's form, e.g. "1h 30m"; a bare number counts minutes. */
    String getTimeSpent();

    String getComment();
}
