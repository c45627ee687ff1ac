// Stand-in for Jira's CustomFieldParamsImpl: custom field values grouped by key, in a map.
package com.atlassian.jira.issue.customfields.view;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFieldParamsImpl implements CustomFieldParams
{
    private final CustomField customField;
    private final Map<String, Collection<?>> values = new HashMap<String, Collection<?>>();

    /** The given values become the values of the null key. */
    public CustomFieldParamsImpl(CustomField customField, Collection<?> values)
    {
        this.customField = customField;
        if (values != null)
        {
            this.values.put(null, new ArrayList<Object>(values));
        }
    }

    public CustomField getCustomField()
    {
        return customField;
    }

    @Override
    public Collection getValuesForNullKey()
    {
        return getValuesForKey(null);
    }

    @Override
    public Collection getValuesForKey(String key)
    {
        return values.get(key);
    }

    @Override
    public Collection getAllValues()
    {
        List<Object> all = new ArrayList<Object>();
        for (Collection<?> keyValues : values.values())
        {
            all.addAll(keyValues);
        }
        return all;
    }
}
