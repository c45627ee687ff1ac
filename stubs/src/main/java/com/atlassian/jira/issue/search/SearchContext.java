// Stand-in for Jira's SearchContext: the projects and issue types a search form is shown for (passed through only).
package com.atlassian.jira.issue.search;

public interface SearchContext
{
}
