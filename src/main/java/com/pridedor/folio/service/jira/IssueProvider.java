/*
 * Lets callers look up an issue by id, choosing between a direct Jira lookup and a memoizing
 * wrapper.
 */
package com.pridedor.folio.service.jira;

import com.atlassian.jira.issue.Issue;

/**
 * Provides Issue objects.
 */
public interface IssueProvider
{
    Issue getIssue(Long issueId);
}
