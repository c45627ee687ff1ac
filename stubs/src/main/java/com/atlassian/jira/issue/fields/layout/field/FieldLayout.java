// Stand-in for Jira's FieldLayout: the fields of an issue's screen, by field id.
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayout
{
    FieldLayoutItem getFieldLayoutItem(String fieldId);
}
