/*
 * Wraps another IssueProvider and remembers each issue it fetched by id, so the wrapped provider
 * is asked only once for any id; nothing ever removes an entry.
 */
package com.pridedor.folio.service.jira;

import com.atlassian.jira.issue.Issue;
import com.google.common.collect.Maps;

import java.util.Map;

public class CachingIssueProvider implements IssueProvider
{
    private IssueProvider issueProvider;
    private Map<Long, Issue> cachedIssues = Maps.newHashMap();

    public CachingIssueProvider(final IssueProvider issueProvider)
    {
        this.issueProvider = issueProvider;
    }

    @Override
    public Issue getIssue(Long issueId)
    {
        // Testing containsKey rather than a null value means a null result is cached too, so a
        // missing issue is not looked up again.
        if (!cachedIssues.containsKey(issueId))
        {
            cachedIssues.put(issueId, issueProvider.getIssue(issueId));
        }
        return cachedIssues.get(issueId);
    }
}
