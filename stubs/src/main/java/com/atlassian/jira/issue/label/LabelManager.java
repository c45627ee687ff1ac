// Stand-in for Jira's LabelManager: adds labels to the stand-in's issues.
package com.atlassian.jira.issue.label;

import com.atlassian.jira.user.ApplicationUser;

public interface LabelManager
{
    /** Adds the label (if new) and, when sendNotification, publishes the issue-updated event. */
    Label addLabel(ApplicationUser remoteUser, Long issueId, String label, boolean sendNotification);
}
