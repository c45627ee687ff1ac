// Stand-in for Jira's WorklogInputParametersImpl: builds WorklogInputParameters.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.Issue;

import java.util.Date;

public final class WorklogInputParametersImpl implements WorklogInputParameters
{
    private final Issue issue;
    private final Date startDate;
    private final String timeSpent;
    private final String comment;

    private WorklogInputParametersImpl(Builder builder)
    {
        this.issue = builder.issue;
        this.startDate = builder.startDate;
        this.timeSpent = builder.timeSpent;
        this.comment = builder.comment;
    }

    public static Builder issue(Issue issue)
    {
        return new Builder(issue);
    }

    @Override
    public Issue getIssue()
    {
        return issue;
    }

    @Override
    public Date getStartDate()
    {
        return startDate;
    }

    @Override
    public String getTimeSpent()
    {
        return timeSpent;
    }

    @Override
    public String getComment()
    {
        return comment;
    }

    /**
     * Jira's builder also takes a visibility (groupLevel, roleLevelId) and a worklog id, but this
     * one keeps only the start date, the time spent and the comment.
     */
    public static final class Builder
    {
        private final Issue issue;
        private Date startDate;
        private String timeSpent;
        private String comment;

        private Builder(Issue issue)
        {
            this.issue = issue;
        }

        public Builder startDate(Date startDate)
        {
            this.startDate = startDate;
            return this;
        }

        public Builder timeSpent(String timeSpent)
        {
            this.timeSpent = timeSpent;
            return this;
        }

        public Builder comment(String comment)
        {
            this.comment = comment;
            return this;
        }

        public WorklogInputParameters build()
        {
            return new WorklogInputParametersImpl(this);
        }
    }
}
