// Replacement for the platform add-on's IssueSearchField: the fields an issue search returns.
package com.pridedor.platform.api.issue;

public enum IssueSearchField
{
    ISSUE_ID,
    PROJECT_ID
}
