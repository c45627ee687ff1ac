// Stand-in for Jira's CustomField: a custom field; its values are kept by its CustomFieldType.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;

public interface CustomField extends Field
{
    /** The number of the id, e.g. 10000 for customfield_10000. */
    Long getIdAsLong();

    CustomFieldType getCustomFieldType();

    CustomFieldParams getCustomFieldValues(FieldValuesHolder fieldValuesHolder);

    void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder);
}
