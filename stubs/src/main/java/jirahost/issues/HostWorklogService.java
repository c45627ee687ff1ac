// Part of the Jira host stand-in: the WorklogService over the IssueStore (the author is the context's user).
package jirahost.issues;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParameters;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public class HostWorklogService implements WorklogService
{
    private final IssueStore store;

    public HostWorklogService(IssueStore store)
    {
        this.store = store;
    }

    @Override
    public WorklogResult validateCreate(JiraServiceContext context, WorklogInputParameters params)
    {
        ErrorCollection errors = context.getErrorCollection();
        ApplicationUser user = context.getLoggedInApplicationUser();
        // Only four things are checked here: that the issue exists, a login, a positive duration
        // and a start date. Jira's validateCreate also checks the work-on-issues permission and
        // that time tracking is on.
        IssueImpl issue = params.getIssue() == null ? null : store.issue(params.getIssue().getId());
        Long seconds = Values.duration(params.getTimeSpent());
        if (issue == null)
        {
            errors.addErrorMessage("The issue does not exist.", ErrorCollection.Reason.NOT_FOUND);
        }
        if (user == null)
        {
            errors.addErrorMessage("You must be logged in to log work.", ErrorCollection.Reason.FORBIDDEN);
        }
        if (seconds == null || seconds <= 0)
        {
            errors.addError("timeLogged", "Invalid time duration entered.");
        }
        if (params.getStartDate() == null)
        {
            errors.addError("startDate", "You must specify a date on which the work occurred.");
        }
        if (errors.hasAnyErrors())
        {
            return null;
        }
        final WorklogImpl draft = new WorklogImpl(null, issue, user.getKey(), params.getStartDate(), seconds, params.getComment());
        return () -> draft;
    }

    @Override
    public Worklog createAndAutoAdjustRemainingEstimate(JiraServiceContext context, WorklogResult result, boolean dispatchEvent)
    {
        if (result == null)
        {
            return null;
        }
        WorklogImpl draft = (WorklogImpl) result.getWorklog();
        return store.addWorklog(context.getLoggedInApplicationUser(), store.issue(draft.getIssue().getId()), draft.getStartDate(),
                draft.getTimeSpent(), draft.getComment(), dispatchEvent);
    }
}
