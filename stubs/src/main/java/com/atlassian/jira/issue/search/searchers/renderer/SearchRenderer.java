// Stand-in for Jira's SearchRenderer: renders a searcher's part of the issue search form.
package com.atlassian.jira.issue.search.searchers.renderer;

public interface SearchRenderer
{
}
