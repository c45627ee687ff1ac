// Stand-in for Jira's IssueIndexManager: refreshes an issue in the stand-in's Lucene issue index.
package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

public interface IssueIndexManager
{
    void reIndex(Issue issue) throws IndexException;
}
