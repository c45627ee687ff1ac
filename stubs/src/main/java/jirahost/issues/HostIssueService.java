// Part of the Jira host stand-in: the IssueService over the IssueStore (users by name or key, estimates as durations).
package jirahost.issues;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueInputParametersImpl;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostIssueService implements IssueService
{
    private final IssueStore store;

    public HostIssueService(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public IssueInputParameters newIssueInputParameters()
    {
        return new IssueInputParametersImpl();
    }

    private IssueImpl find(Long issueId, ErrorCollection errors)
    {
        IssueImpl issue = store.issue(issueId);
        if (issue == null)
        {
            errors.addErrorMessage("The issue no longer exists.", ErrorCollection.Reason.NOT_FOUND);
        }
        return issue;
    }

    @Override
    public IssueResult getIssue(ApplicationUser user, Long issueId)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // The user is ignored here, so any existing issue is returned; Jira's IssueService reports
        // an issue that the user may not browse as an error.
        return new IssueResult(find(issueId, errors), errors);
    }

    /** The key of the user with this name or key, or null. */
    private String userKey(String nameOrKey)
    {
        ApplicationUser user = store.userManager().getUserByName(nameOrKey);
        user = user != null ? user : store.userManager().getUserByKey(nameOrKey);
        return user == null ? null : user.getKey();
    }

    private HostConstant issueType(String id)
    {
        for (HostConstant type : store.issueTypes())
        {
            if (type.getId().equals(id))
            {
                return type;
            }
        }
        return null;
    }

    @Override
    public CreateValidationResult validateCreate(ApplicationUser user, IssueInputParameters parameters)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // No permission of the user is checked here, unlike Jira, whose validateCreate rejects a
        // user who may not create issues in the project.
        if (parameters.getProjectId() == null || store.project(parameters.getProjectId()) == null)
        {
            errors.addError("pid", "You must specify a valid project.");
        }
        if (issueType(parameters.getIssueTypeId()) == null)
        {
            errors.addError("issuetype", "The issue type selected is invalid.");
        }
        if (parameters.getSummary() == null || parameters.getSummary().trim().isEmpty())
        {
            errors.addError("summary", "You must specify a summary of the issue.");
        }
        if (parameters.getAssigneeId() != null && userKey(parameters.getAssigneeId()) == null)
        {
            errors.addError("assignee", "User '" + parameters.getAssigneeId() + "' does not exist.");
        }
        if (parameters.getReporterId() != null && userKey(parameters.getReporterId()) == null)
        {
            errors.addError("reporter", "User '" + parameters.getReporterId() + "' does not exist.");
        }
        for (String estimate : new String[] {parameters.getOriginalEstimate(), parameters.getRemainingEstimate()})
        {
            if (estimate != null && !estimate.trim().isEmpty() && Values.duration(estimate) == null)
            {
                errors.addError("timetracking", "Invalid time duration entered: " + estimate);
            }
        }
        if (parameters.getDueDate() != null && Values.pickerDate(parameters.getDueDate()) == null)
        {
            errors.addError("duedate", "Invalid date format: " + parameters.getDueDate());
        }
        for (String fieldId : parameters.getCustomFieldValues().keySet())
        {
            if (store.customField(fieldId) == null)
            {
                errors.addError(fieldId, "The custom field " + fieldId + " does not exist.");
            }
        }
        return new CreateValidationResult(parameters, errors);
    }

    @Override
    public IssueResult create(ApplicationUser user, CreateValidationResult result)
    {
        if (!result.isValid())
        {
            return new IssueResult(null, result.getErrorCollection());
        }
        IssueInputParameters parameters = result.getIssueInputParameters();
        Map<HostCustomField, String> values = new LinkedHashMap<HostCustomField, String>();
        for (Map.Entry<String, List<String>> value : parameters.getCustomFieldValues().entrySet())
        {
            values.put(store.customField(value.getKey()), value.getValue().isEmpty() ? null : value.getValue().get(0));
        }
        IssueImpl issue = store.createIssue(user, store.project(parameters.getProjectId()), issueType(parameters.getIssueTypeId()),
                parameters.getSummary(), parameters.getDescription(),
                parameters.getAssigneeId() == null ? null : userKey(parameters.getAssigneeId()),
                parameters.getReporterId() == null ? null : userKey(parameters.getReporterId()),
                Values.duration(parameters.getOriginalEstimate()), Values.duration(parameters.getRemainingEstimate()),
                parameters.getDueDate() == null ? null : Values.pickerDate(parameters.getDueDate()), values);
        return new IssueResult(issue, new SimpleErrorCollection());
    }

    @Override
    public TransitionValidationResult validateTransition(ApplicationUser user, Long issueId, int actionId, IssueInputParameters parameters)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        IssueImpl issue = find(issueId, errors);
        HostConstant status = store.statusForTransition(actionId);
        // Any action id whose target status differs from the current one passes here, whatever the
        // workflow, and the given parameters are not applied. Jira accepts only actions that the
        // issue's workflow offers from its current status, and it applies the parameters' field
        // values.
        if (issue != null && (status == null || status == issue.getStatus()))
        {
            errors.addErrorMessage("It seems that you have tried to perform a workflow operation (" + actionId
                    + ") that is not valid for the current state of this issue (" + issue.getKey() + ").");
        }
        return new TransitionValidationResult(issue, actionId, errors);
    }

    @Override
    public IssueResult transition(ApplicationUser user, TransitionValidationResult result)
    {
        if (result.isValid())
        {
            store.transition(user, (IssueImpl) result.getIssue(), store.statusForTransition(result.getActionId()));
        }
        return new IssueResult(result.getIssue(), result.getErrorCollection());
    }

    @Override
    public DeleteValidationResult validateDelete(ApplicationUser user, Long issueId)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        return new DeleteValidationResult(find(issueId, errors), errors);
    }

    @Override
    public ErrorCollection delete(ApplicationUser user, DeleteValidationResult result)
    {
        if (result.isValid() && store.issue(result.getIssue().getId()) != null)
        {
            store.deleteIssue(user, (IssueImpl) result.getIssue(), true);
        }
        return result.getErrorCollection();
    }
}
