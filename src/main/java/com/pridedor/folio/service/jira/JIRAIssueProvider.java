/*
 * Each call goes straight to Jira's issue manager with no caching, which is why
 * CachingIssueProvider can wrap it for repeated ids.
 */
package com.pridedor.folio.service.jira;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;

import org.springframework.stereotype.Service;

/**
 * Reads issues directly from the JIRA API
 */
@Service
public class JIRAIssueProvider implements IssueProvider
{
    @Override
    public Issue getIssue(Long issueId)
    {
        return ComponentAccessor.getIssueManager().getIssueObject(issueId);
    }
}
