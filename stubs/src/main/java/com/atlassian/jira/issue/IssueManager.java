// Stand-in for Jira's IssueManager: issues of the seed data, in memory.
package com.atlassian.jira.issue;

import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.user.ApplicationUser;

public interface IssueManager
{
    MutableIssue getIssueObject(Long id);

    MutableIssue getIssueObject(String key);

    /** Stores the issue's changes: index, change date and, if the option says so, the event. */
    Issue updateIssue(ApplicationUser user, MutableIssue issue, EventDispatchOption eventDispatchOption, boolean sendMail);

    void deleteIssueNoEvent(Issue issue);
}
