// Stand-in for Jira's Issue: an issue of the seed data (read side); the host's one implementation is jirahost.issues.IssueImpl.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.status.Status;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

public interface Issue
{
    Long getId();

    String getKey();

    String getSummary();

    Long getProjectId();

    IssueType getIssueType();

    String getIssueTypeId();

    Status getStatus();

    String getStatusId();

    String getAssigneeId();

    /** Remaining estimate in seconds. */
    Long getEstimate();

    /** Original estimate in seconds. */
    Long getOriginalEstimate();

    Timestamp getDueDate();

    Timestamp getCreated();

    Set<Label> getLabels();

    boolean isCreated();

    boolean isSubTask();

    Issue getParentObject();

    Collection<Issue> getSubTaskObjects();

    Object getCustomFieldValue(CustomField customField);
}
