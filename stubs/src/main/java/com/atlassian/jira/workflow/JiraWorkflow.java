// Stand-in for Jira's JiraWorkflow: the statuses an issue goes through and the transitions (actions) into them.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.status.Status;
import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.Collection;
import java.util.List;

public interface JiraWorkflow
{
    List<Status> getLinkedStatusObjects();

    Collection<ActionDescriptor> getAllActions();
}
