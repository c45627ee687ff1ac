// Stand-in for Jira's Field: a system or custom field of the issues.
package com.atlassian.jira.issue.fields;

public interface Field
{
    String getId();

    String getName();

    String getNameKey();
}
