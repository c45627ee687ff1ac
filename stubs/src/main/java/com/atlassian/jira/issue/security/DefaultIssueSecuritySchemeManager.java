// Stand-in for Jira's IssueSecuritySchemeManager implementation: the host has no issue security schemes, so no default one.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.scheme.Scheme;

public class DefaultIssueSecuritySchemeManager implements IssueSecuritySchemeManager
{
    @Override
    public Scheme getDefaultSchemeObject()
    {
        return null;
    }
}
