// Stand-in for Jira's IssueInputParametersImpl: the single implementation of IssueInputParameters.
package com.atlassian.jira.issue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IssueInputParametersImpl implements IssueInputParameters
{
    private Long projectId;
    private String issueTypeId;
    private String summary;
    private String description;
    private String assigneeId;
    private String reporterId;
    private String originalEstimate;
    private String remainingEstimate;
    private String dueDate;
    private final Map<String, List<String>> customFieldValues = new LinkedHashMap<String, List<String>>();

    @Override
    public IssueInputParameters setProjectId(Long projectId)
    {
        this.projectId = projectId;
        return this;
    }

    @Override
    public Long getProjectId()
    {
        return projectId;
    }

    @Override
    public IssueInputParameters setIssueTypeId(String issueTypeId)
    {
        this.issueTypeId = issueTypeId;
        return this;
    }

    @Override
    public String getIssueTypeId()
    {
        return issueTypeId;
    }

    @Override
    public IssueInputParameters setSummary(String summary)
    {
        this.summary = summary;
        return this;
    }

    @Override
    public String getSummary()
    {
        return summary;
    }

    @Override
    public IssueInputParameters setDescription(String description)
    {
        this.description = description;
        return this;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public IssueInputParameters setAssigneeId(String assigneeId)
    {
        this.assigneeId = assigneeId;
        return this;
    }

    @Override
    public String getAssigneeId()
    {
        return assigneeId;
    }

    @Override
    public IssueInputParameters setReporterId(String reporterId)
    {
        this.reporterId = reporterId;
        return this;
    }

    @Override
    public String getReporterId()
    {
        return reporterId;
    }

    @Override
    public IssueInputParameters setOriginalAndRemainingEstimate(String originalEstimate, String remainingEstimate)
    {
        this.originalEstimate = originalEstimate;
        this.remainingEstimate = remainingEstimate;
        return this;
    }

    @Override
    public String getOriginalEstimate()
    {
        return originalEstimate;
    }

    @Override
    public String getRemainingEstimate()
    {
        return remainingEstimate;
    }

    @Override
    public IssueInputParameters setDueDate(String dueDate)
    {
        this.dueDate = dueDate;
        return this;
    }

    @Override
    public String getDueDate()
    {
        return dueDate;
    }

    @Override
    public IssueInputParameters addCustomFieldValue(String customFieldId, String... values)
    {
        customFieldValues.put(customFieldId, Arrays.asList(values));
        return this;
    }

    @Override
    public Map<String, List<String>> getCustomFieldValues()
    {
        return customFieldValues;
    }
}
