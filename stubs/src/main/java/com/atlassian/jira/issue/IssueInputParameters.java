// Stand-in for Jira's IssueInputParameters: the field values for creating or transitioning an issue.
package com.atlassian.jira.issue;

import java.util.List;
import java.util.Map;

public interface IssueInputParameters
{
    IssueInputParameters setProjectId(Long projectId);

    Long getProjectId();

    IssueInputParameters setIssueTypeId(String issueTypeId);

    String getIssueTypeId();

    IssueInputParameters setSummary(String summary);

    String getSummary();

    IssueInputParameters setDescription(String description);

    String getDescription();

    IssueInputParameters setAssigneeId(String assigneeId);

    String getAssigneeId();

    IssueInputParameters setReporterId(String reporterId);

    String getReporterId();

    /** Durations in Jira's form, e.g. "2h 30m"; a bare number counts minutes. */
    IssueInputParameters setOriginalAndRemainingEstimate(String originalEstimate, String remainingEstimate);

    String getOriginalEstimate();

    String getRemainingEstimate();

    /** A date as dd/MMM/yy (the date picker form) or yyyy-MM-dd. */
    IssueInputParameters setDueDate(String dueDate);

    String getDueDate();

    IssueInputParameters addCustomFieldValue(String customFieldId, String... values);

    Map<String, List<String>> getCustomFieldValues();
}
