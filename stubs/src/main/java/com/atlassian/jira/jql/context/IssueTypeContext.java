// Stand-in for Jira's IssueTypeContext: one issue type a query is about, or all issue types.
package com.atlassian.jira.jql.context;

public class IssueTypeContext
{
    public static final IssueTypeContext ALL = new IssueTypeContext(null);

    private final String issueTypeId;

    public IssueTypeContext(String issueTypeId)
    {
        this.issueTypeId = issueTypeId;
    }

    public boolean isAll()
    {
        return issueTypeId == null;
    }

    public String getIssueTypeId()
    {
        return issueTypeId;
    }
}
