// Stand-in for Jira's WorklogResult: a validated worklog, ready to be created.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.worklog.Worklog;

public interface WorklogResult
{
    Worklog getWorklog();
}
