// Stand-in for Jira's CustomFieldSearcher: the searcher a custom field is created with.
package com.atlassian.jira.issue.customfields;

public interface CustomFieldSearcher
{
}
