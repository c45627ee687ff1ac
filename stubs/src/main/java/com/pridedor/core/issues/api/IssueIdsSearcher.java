// Replacement for the core add-on's IssueIdsSearcher: the ids of the issues a JQL query finds for a user, through the host's SearchService.
package com.pridedor.core.issues.api;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class IssueIdsSearcher
{
    private final SearchService searchService;

    public IssueIdsSearcher(SearchService searchService)
    {
        this.searchService = searchService;
    }

    /** Only issues the user may see are found. */
    public Set<Long> getIssueIds(TempoUser user, Query query)
    {
        Set<Long> ids = new LinkedHashSet<>();
        try
        {
            for (Issue issue : searchService.search(JiraUserUtils.toApplicationUser(user), query, PagerFilter.getUnlimitedFilter()).getIssues())
            {
                ids.add(issue.getId());
            }
        }
        catch (SearchException e)
        {
            throw new IllegalStateException("The issue search failed: " + e.getMessage(), e);
        }
        return ids;
    }
}
