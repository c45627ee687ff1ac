// Part of the Jira host stand-in: a worklog of an issue.
package jirahost.issues;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;

import java.util.Date;

public class WorklogImpl implements Worklog
{
    private final Long id;
    private final IssueImpl issue;
    private final String authorKey;
    private final Date startDate;
    private final Long timeSpent;
    private final String comment;
    /**
     * Stamped when this object is built, so a worklog loaded from seed data reports the time the
     * host loaded it, whereas Jira's worklogs keep the creation time stored with them.
     */
    private final Date created = new Date();

    public WorklogImpl(Long id, IssueImpl issue, String authorKey, Date startDate, Long timeSpent, String comment)
    {
        this.id = id;
        this.issue = issue;
        this.authorKey = authorKey;
        this.startDate = startDate;
        this.timeSpent = timeSpent;
        this.comment = comment;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    public Issue getIssue()
    {
        return issue;
    }

    @Override
    public String getAuthor()
    {
        return authorKey;
    }

    @Override
    public String getAuthorKey()
    {
        return authorKey;
    }

    @Override
    public Date getStartDate()
    {
        return startDate;
    }

    @Override
    public Long getTimeSpent()
    {
        return timeSpent;
    }

    public String getComment()
    {
        return comment;
    }

    public Date getCreated()
    {
        return created;
    }
}
