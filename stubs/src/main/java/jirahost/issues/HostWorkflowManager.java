// Part of the Jira host stand-in: the WorkflowManager: one workflow through the seed statuses, each status reached by
// the action ("transition") the seed data gives it.
package jirahost.issues;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.ofbiz.core.entity.GenericValue;

public class HostWorkflowManager implements WorkflowManager
{
    private final JiraWorkflow workflow;

    public HostWorkflowManager(final IssueStore store)
    {
        this.workflow = new JiraWorkflow()
        {
            @Override
            public List<Status> getLinkedStatusObjects()
            {
                return new ArrayList<Status>(store.statuses());
            }

            @Override
            public Collection<ActionDescriptor> getAllActions()
            {
                List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
                for (HostConstant status : store.statuses())
                {
                    if (status.getTransition() != null)
                    {
                        ActionDescriptor action = new ActionDescriptor();
                        action.setId(status.getTransition());
                        action.setName(status.getName());
                        actions.add(action);
                    }
                }
                return actions;
            }
        };
    }

    @Override
    public JiraWorkflow getDefaultWorkflow()
    {
        return workflow;
    }

    /**
     * Every issue, scheme and issue type gets this one workflow here, whereas Jira picks the
     * workflow that the project's workflow scheme maps to the issue's issue type.
     */
    @Override
    public JiraWorkflow getWorkflow(Issue issue)
    {
        return workflow;
    }

    @Override
    public Collection<JiraWorkflow> getWorkflowsFromScheme(GenericValue workflowScheme)
    {
        return Collections.singletonList(workflow);
    }

    @Override
    public JiraWorkflow getWorkflowFromScheme(GenericValue workflowScheme, String issueTypeId)
    {
        return workflow;
    }
}
