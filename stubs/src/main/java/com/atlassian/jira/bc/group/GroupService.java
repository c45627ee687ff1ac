// Stand-in for Jira's GroupService: deletes groups.
package com.atlassian.jira.bc.group;

import com.atlassian.jira.bc.JiraServiceContext;

public interface GroupService
{
    boolean delete(JiraServiceContext context, String groupName, String swapGroup);
}
