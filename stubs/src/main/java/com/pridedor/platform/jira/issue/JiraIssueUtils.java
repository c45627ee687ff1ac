// Replacement for the platform add-on's JiraIssueUtils: the host's issue behind a TempoIssue.
package com.pridedor.platform.jira.issue;

import com.atlassian.jira.issue.Issue;
import com.pridedor.platform.api.issue.TempoIssue;

public final class JiraIssueUtils
{
    private JiraIssueUtils()
    {
    }

    public static Issue toIssue(TempoIssue issue)
    {
        return issue instanceof JiraTempoIssue ? ((JiraTempoIssue) issue).getIssue() : null;
    }
}
