// Stand-in for OfBiz's GenericValue: an entity row as a map of field names to values.
package org.ofbiz.core.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericValue
{
    private final String entityName;
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public GenericValue(String entityName, Map<String, ?> fields)
    {
        this.entityName = entityName;
        if (fields != null)
        {
            this.fields.putAll(fields);
        }
    }

    public String getEntityName()
    {
        return entityName;
    }

    public Object get(String name)
    {
        // Unknown field names give null here; OfBiz throws IllegalArgumentException.
        return fields.get(name);
    }

    @Override
    public String toString()
    {
        return entityName + fields;
    }
}
