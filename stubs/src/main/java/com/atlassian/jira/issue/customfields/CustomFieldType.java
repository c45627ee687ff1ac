// Stand-in for Jira's CustomFieldType: a kind of custom field, known by its module key, that reads and writes issue values.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

public interface CustomFieldType<T>
{
    String getKey();

    T getValueFromIssue(CustomField field, Issue issue);

    void updateValue(CustomField field, Issue issue, T value);

    /** Converts a stored or submitted text into the field's value type. */
    T getSingularObjectFromString(String text);
}
