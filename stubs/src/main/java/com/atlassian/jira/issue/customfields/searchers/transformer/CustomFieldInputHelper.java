// Stand-in for Jira's CustomFieldInputHelper: picks the JQL name a custom field's clauses are written with.
package com.atlassian.jira.issue.customfields.searchers.transformer;

import com.atlassian.jira.user.ApplicationUser;

public interface CustomFieldInputHelper
{
    String getUniqueClauseName(ApplicationUser user, String primaryName, String fieldName);
}
