// Replacement for the platform add-on's TempoIssue on Jira: an issue of the host's issue store.
package com.pridedor.platform.jira.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.pridedor.platform.api.issue.TempoIssue;

import java.util.ArrayList;
import java.util.List;

import jirahost.issues.HostConstant;
import jirahost.issues.IssueImpl;
import jirahost.issues.VersionImpl;

/** Issues are equal when their keys are. */
public class JiraTempoIssue implements TempoIssue
{
    private final IssueImpl issue;
    private final String statusCategoryColor;
    private final String accountKey;

    public JiraTempoIssue(IssueImpl issue, String statusCategoryColor, String accountKey)
    {
        this.issue = issue;
        this.statusCategoryColor = statusCategoryColor;
        this.accountKey = accountKey;
    }

    public IssueImpl getIssue()
    {
        return issue;
    }

    @Override
    public String getKey()
    {
        return issue.getKey();
    }

    @Override
    public String getSummary()
    {
        return issue.getSummary();
    }

    @Override
    public String getDescription()
    {
        return issue.getDescription();
    }

    @Override
    public Long getProjectId()
    {
        return issue.getProjectId();
    }

    @Override
    public String getProjectKey()
    {
        return issue.getProjectObject() == null ? null : issue.getProjectObject().getKey();
    }

    @Override
    public String getIssueType()
    {
        return issue.getIssueType() == null ? null : issue.getIssueType().getName();
    }

    @Override
    public String getIssueTypeUrl()
    {
        return issue.getIssueType() == null ? null : issue.getIssueType().getIconUrl();
    }

    @Override
    public String getStatus()
    {
        return issue.getStatus() == null ? null : issue.getStatus().getName();
    }

    @Override
    public String getStatusCategoryColor()
    {
        return statusCategoryColor;
    }

    @Override
    public boolean isResolved()
    {
        HostConstant resolution = issue.getResolution();
        return resolution != null;
    }

    @Override
    public Long getEstimatedRemainingSeconds()
    {
        return issue.getEstimate();
    }

    @Override
    public List<Long> getComponentIds()
    {
        List<Long> ids = new ArrayList<Long>();
        for (ProjectComponent component : issue.getComponents())
        {
            ids.add(component.getId());
        }
        return ids;
    }

    @Override
    public List<Long> getVersionIds()
    {
        List<Long> ids = new ArrayList<Long>();
        for (VersionImpl version : issue.getFixVersions())
        {
            ids.add(version.getId());
        }
        return ids;
    }

    @Override
    public String getAccountKey()
    {
        return accountKey;
    }

    @Override
    public String getParentKey()
    {
        return issue.getParentObject() == null ? null : issue.getParentObject().getKey();
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof JiraTempoIssue && getKey().equals(((JiraTempoIssue) other).getKey());
    }

    @Override
    public int hashCode()
    {
        return getKey().hashCode();
    }
}
