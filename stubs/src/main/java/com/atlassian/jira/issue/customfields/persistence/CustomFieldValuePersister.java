// Stand-in for Jira's CustomFieldValuePersister: the stored values of custom fields, per field and issue.
package com.atlassian.jira.issue.customfields.persistence;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.Collection;
import java.util.List;

public interface CustomFieldValuePersister
{
    List<Object> getValues(CustomField field, Long issueId);

    void updateValues(CustomField field, Long issueId, Collection<?> values);
}
