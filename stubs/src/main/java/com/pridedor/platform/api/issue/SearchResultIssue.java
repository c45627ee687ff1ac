// Replacement for the platform add-on's SearchResultIssue: the asked fields of an issue found by a search.
package com.pridedor.platform.api.issue;

public class SearchResultIssue
{
    private final Long issueId;
    private final Long projectId;

    public SearchResultIssue(Long issueId, Long projectId)
    {
        this.issueId = issueId;
        this.projectId = projectId;
    }

    /** Null when the search did not ask for it. */
    public Long getIssueId()
    {
        return issueId;
    }

    /** Null when the search did not ask for it. */
    public Long getProjectId()
    {
        return projectId;
    }
}
