// Stand-in for Jira's WorkflowManager: the stand-in has one workflow for every project and issue type.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;

import java.util.Collection;

import org.ofbiz.core.entity.GenericValue;

public interface WorkflowManager
{
    JiraWorkflow getDefaultWorkflow();

    JiraWorkflow getWorkflow(Issue issue);

    Collection<JiraWorkflow> getWorkflowsFromScheme(GenericValue workflowScheme);

    JiraWorkflow getWorkflowFromScheme(GenericValue workflowScheme, String issueTypeId);
}
