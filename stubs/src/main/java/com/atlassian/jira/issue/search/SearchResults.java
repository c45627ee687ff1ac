// Stand-in for Jira's SearchResults: one page of the issues a search found.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResults
{
    private final List<Issue> issues;
    private final int start;
    private final int total;

    public SearchResults(List<Issue> issues, int start, int total)
    {
        this.issues = Collections.unmodifiableList(new ArrayList<Issue>(issues));
        this.start = start;
        this.total = total;
    }

    public List<Issue> getIssues()
    {
        return issues;
    }

    public int getStart()
    {
        return start;
    }

    public int getTotal()
    {
        return total;
    }
}
