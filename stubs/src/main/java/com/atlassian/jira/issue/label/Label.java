// Stand-in for Jira's Label: one label of an issue, equal to any label with the same text.
package com.atlassian.jira.issue.label;

public class Label
{
    private final Long issueId;
    private final String label;

    public Label(Long issueId, String label)
    {
        this.issueId = issueId;
        this.label = label;
    }

    public Long getIssueId()
    {
        return issueId;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Label && label.equals(((Label) other).label);
    }

    @Override
    public int hashCode()
    {
        return label.hashCode();
    }

    @Override
    public String toString()
    {
        return label;
    }
}
