// Stand-in for Jira's Worklog: time logged on an issue by a user.
package com.atlassian.jira.issue.worklog;

import java.util.Date;

public interface Worklog
{
    Long getId();

    /** The author's user key. */
    String getAuthor();

    String getAuthorKey();

    Date getStartDate();

    /** Time spent in seconds. */
    Long getTimeSpent();
}
