// Stand-in for Jira's IssueSecuritySchemeManager: the default issue security scheme.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.scheme.Scheme;

public interface IssueSecuritySchemeManager
{
    Scheme getDefaultSchemeObject();
}
