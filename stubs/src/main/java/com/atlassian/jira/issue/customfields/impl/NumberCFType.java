// Stand-in for Jira's NumberCFType: a custom field type holding a number.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;

public class NumberCFType extends AbstractSingleFieldType<Double>
{
    public NumberCFType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager)
    {
        super(customFieldValuePersister, genericConfigManager);
    }

    @Override
    public Double getSingularObjectFromString(String text)
    {
        // Double.valueOf throws NumberFormatException on bad text, where Jira's NumberCFType
        // throws FieldValidationException.
        return text == null || text.trim().isEmpty() ? null : Double.valueOf(text.trim());
    }
}
