// Stand-in for Jira's ConstantsManager: the statuses of the seed data.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;

import java.util.Collection;

public interface ConstantsManager
{
    Collection<Status> getStatusObjects();

    Status getStatusObject(String id);
}
