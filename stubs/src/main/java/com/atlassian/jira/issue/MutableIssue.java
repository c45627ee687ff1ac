// Stand-in for Jira's MutableIssue: an issue as handed out for changes (the callers use it as an Issue).
package com.atlassian.jira.issue;

public interface MutableIssue extends Issue
{
}
