/*
 * Reads the iteration field's submitted search values from a FieldValuesHolder through the field's
 * own params. getStringValue hands back every value under the null key unchanged. getValue reduces
 * them to one string: the first value, unwrapped from a QueryLiteral when needed. It gives null
 * when there are no params, no values, or the first value is empty.
 */
package com.pridedor.jira.plan.core.customfield;

import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.jql.operand.QueryLiteral;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * A CustomFieldValueProvider for the iteration custom field
 */
public class IterationCustomFieldValueProvider
        implements CustomFieldValueProvider
{

    public Object getStringValue(CustomField customField, FieldValuesHolder fieldValuesHolder)
    {

        CustomFieldParams customFieldParams = customField.getCustomFieldValues(fieldValuesHolder);
        return customFieldParams.getValuesForNullKey();
    }

    public Object getValue(CustomField customField, FieldValuesHolder fieldValuesHolder)
    {
        CustomFieldParams customFieldParams = customField.getCustomFieldValues(fieldValuesHolder);
        return getValueFromCustomFieldParams(customFieldParams);
    }

    public String getValueFromCustomFieldParams(CustomFieldParams relevantParams)
    {
        if (relevantParams == null) {
            return null;
        }

        Collection normalParams = relevantParams.getValuesForKey(null);
        if(normalParams == null || normalParams.isEmpty())
        {
            return null;
        }
        // Only the first value the iterator yields is used; any further values are ignored.
        Object next = normalParams.iterator().next();

        String value;
        if (next instanceof QueryLiteral)
        {
            value = ((QueryLiteral)next).getStringValue();
        }
        else
        {
            // A value that is neither a QueryLiteral nor a String throws ClassCastException here.
            value = (String)next;
        }
        // Only an empty string becomes null; a value of spaces is returned as is.
        if (StringUtils.isNotEmpty(value))
        {
            return value;
        }

        return null;
    }

}
