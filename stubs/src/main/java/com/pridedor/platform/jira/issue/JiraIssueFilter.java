// Replacement for the platform add-on's JiraIssueFilter: a saved filter (Jira's SearchRequest) as an IssueFilter.
package com.pridedor.platform.jira.issue;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.SharePermission;
import com.pridedor.platform.api.issue.IssueFilter;
import com.pridedor.platform.api.issue.IssueFilterShare;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.ArrayList;
import java.util.List;

public class JiraIssueFilter implements IssueFilter
{
    private final SearchRequest searchRequest;

    public JiraIssueFilter(SearchRequest searchRequest)
    {
        this.searchRequest = searchRequest;
    }

    public SearchRequest getSearchRequest()
    {
        return searchRequest;
    }

    @Override
    public Long getId()
    {
        return searchRequest.getId();
    }

    @Override
    public String getName()
    {
        return searchRequest.getName();
    }

    @Override
    public TempoUser getOwner()
    {
        return JiraUserUtils.toTempoUser(searchRequest.getOwner());
    }

    @Override
    public String getQuery()
    {
        return searchRequest.getQuery() == null ? null : searchRequest.getQuery().getQueryString();
    }

    @Override
    public List<IssueFilterShare> getShares()
    {
        List<IssueFilterShare> shares = new ArrayList<IssueFilterShare>();
        for (SharePermission permission : searchRequest.getPermissions())
        {
            shares.add(JiraIssueFilterShare.of(permission));
        }
        return shares;
    }
}
