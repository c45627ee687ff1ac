// Stand-in for Jira's IssueRenderContext: the issue (or none) a text is rendered for.
package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.issue.Issue;

public class IssueRenderContext
{
    private final Issue issue;

    public IssueRenderContext(Issue issue)
    {
        this.issue = issue;
    }

    public Issue getIssue()
    {
        return issue;
    }
}
