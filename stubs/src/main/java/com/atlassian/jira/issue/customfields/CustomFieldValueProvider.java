// Stand-in for Jira's CustomFieldValueProvider: reads a custom field's value from submitted search values.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.transport.FieldValuesHolder;

public interface CustomFieldValueProvider
{
    Object getStringValue(CustomField customField, FieldValuesHolder fieldValuesHolder);

    Object getValue(CustomField customField, FieldValuesHolder fieldValuesHolder);
}
