// Stand-in for Jira's IssueService: validated creation, transition, reading and deletion of the stand-in's issues.
package com.atlassian.jira.bc.issue;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import jirahost.issues.ServiceResult;

public interface IssueService
{
    IssueInputParameters newIssueInputParameters();

    IssueResult getIssue(ApplicationUser user, Long issueId);

    CreateValidationResult validateCreate(ApplicationUser user, IssueInputParameters issueInputParameters);

    IssueResult create(ApplicationUser user, CreateValidationResult createValidationResult);

    /** The action id is a workflow transition (see JiraWorkflow.getAllActions). */
    TransitionValidationResult validateTransition(ApplicationUser user, Long issueId, int actionId, IssueInputParameters issueInputParameters);

    IssueResult transition(ApplicationUser user, TransitionValidationResult transitionResult);

    DeleteValidationResult validateDelete(ApplicationUser user, Long issueId);

    ErrorCollection delete(ApplicationUser user, DeleteValidationResult deleteIssueValidationResult);

    class IssueResult extends ServiceResult
    {
        private final MutableIssue issue;

        public IssueResult(MutableIssue issue, ErrorCollection errorCollection)
        {
            super(errorCollection);
            this.issue = issue;
        }

        public MutableIssue getIssue()
        {
            return issue;
        }
    }

    /**
     * Jira's CreateValidationResult also holds the issue that validation built (getIssue), but
     * this one holds only the input parameters.
     */
    class CreateValidationResult extends ServiceResult
    {
        private final IssueInputParameters parameters;

        public CreateValidationResult(IssueInputParameters parameters, ErrorCollection errorCollection)
        {
            super(errorCollection);
            this.parameters = parameters;
        }

        public IssueInputParameters getIssueInputParameters()
        {
            return parameters;
        }
    }

    class TransitionValidationResult extends IssueResult
    {
        private final int actionId;

        public TransitionValidationResult(MutableIssue issue, int actionId, ErrorCollection errorCollection)
        {
            super(issue, errorCollection);
            this.actionId = actionId;
        }

        public int getActionId()
        {
            return actionId;
        }
    }

    class DeleteValidationResult extends IssueResult
    {
        public DeleteValidationResult(MutableIssue issue, ErrorCollection errorCollection)
        {
            super(issue, errorCollection);
        }
    }
}
