// Stand-in for Jira's JiraContextNode: where a custom field applies (the stand-in knows only the global context).
package com.atlassian.jira.issue.context;

public interface JiraContextNode
{
}
