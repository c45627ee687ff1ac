// Stand-in for Jira's AbstractSingleFieldType: a custom field type holding one value per issue in the value persister.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSingleFieldType<T> implements CustomFieldType<T>
{
    protected final CustomFieldValuePersister customFieldValuePersister;
    protected final GenericConfigManager genericConfigManager;
    private String key;

    protected AbstractSingleFieldType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager)
    {
        this.customFieldValuePersister = customFieldValuePersister;
        this.genericConfigManager = genericConfigManager;
    }

    /** Set by the host when it registers the type under its module key. */
    public void setKey(String key)
    {
        this.key = key;
    }

    @Override
    public String getKey()
    {
        // Gives null until setKey has been called, whereas Jira's custom field types take their
        // key from their module descriptor.
        return key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValueFromIssue(CustomField field, Issue issue)
    {
        if (issue == null || issue.getId() == null)
        {
            return null;
        }
        List<Object> values = customFieldValuePersister.getValues(field, issue.getId());
        if (values.isEmpty())
        {
            return null;
        }
        Object value = values.get(0);
        return value instanceof String ? getSingularObjectFromString((String) value) : (T) value;
    }

    @Override
    public void updateValue(CustomField field, Issue issue, T value)
    {
        customFieldValuePersister.updateValues(field, issue.getId(),
                value == null ? Collections.emptyList() : Collections.singletonList(value));
    }

    public void validateFromParams(CustomFieldParams relevantParams, ErrorCollection errorCollectionToAddTo, FieldConfig config)
    {
        Collection<?> values = relevantParams == null ? null : relevantParams.getValuesForNullKey();
        if (values == null)
        {
            return;
        }
        for (Object value : values)
        {
            try
            {
                getSingularObjectFromString(value == null ? null : value.toString());
            }
            catch (RuntimeException e)
            {
                errorCollectionToAddTo.addError(getKey(), "Invalid value: " + value);
            }
        }
    }

    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem)
    {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("value", getValueFromIssue(field, issue));
        return parameters;
    }
}
