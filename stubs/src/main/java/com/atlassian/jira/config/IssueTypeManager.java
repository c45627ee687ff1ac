// Stand-in for Jira's IssueTypeManager: the issue types of the seed data.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

public interface IssueTypeManager
{
    Collection<IssueType> getIssueTypes();

    IssueType getIssueType(String id);
}
