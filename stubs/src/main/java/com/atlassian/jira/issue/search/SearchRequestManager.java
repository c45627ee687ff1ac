// Stand-in for Jira's SearchRequestManager: the saved filters, without permission checks.
package com.atlassian.jira.issue.search;

public interface SearchRequestManager
{
    SearchRequest getSearchRequestById(Long id);
}
