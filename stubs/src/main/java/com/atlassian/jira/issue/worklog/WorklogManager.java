// Stand-in for Jira's WorklogManager: the worklogs of the stand-in's issues.
package com.atlassian.jira.issue.worklog;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public interface WorklogManager
{
    /** The issue's worklogs, oldest start first. */
    List<Worklog> getByIssue(Issue issue);
}
