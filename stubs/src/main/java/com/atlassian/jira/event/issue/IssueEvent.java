// Stand-in for Jira's IssueEvent: published by the host when the stand-in's issues or their worklogs change.
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

public class IssueEvent
{
    private final Issue issue;
    private final ApplicationUser user;
    private final Worklog worklog;
    private final Long eventTypeId;
    private final Date time = new Date();

    public IssueEvent(Issue issue, ApplicationUser user, Worklog worklog, Long eventTypeId)
    {
        this.issue = issue;
        this.user = user;
        this.worklog = worklog;
        this.eventTypeId = eventTypeId;
    }

    public Issue getIssue()
    {
        return issue;
    }

    public ApplicationUser getUser()
    {
        return user;
    }

    /** The worklog of a worklog event, else null. */
    public Worklog getWorklog()
    {
        return worklog;
    }

    public Long getEventTypeId()
    {
        return eventTypeId;
    }

    public Date getTime()
    {
        return time;
    }
}
