// Stand-in for Jira's Status: a workflow status of the seed data.
package com.atlassian.jira.issue.status;

public interface Status
{
    String getId();

    String getName();
}
