// Stand-in for Jira's FieldValuesHolder: the submitted field values of a form, by field id.
package com.atlassian.jira.issue.transport;

import java.util.Map;

public interface FieldValuesHolder extends Map<String, Object>
{
}
