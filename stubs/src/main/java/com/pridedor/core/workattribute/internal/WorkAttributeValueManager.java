// Replacement for the core add-on's WorkAttributeValueManager: the work attributes of the seed data and their worklog values, in memory.
package com.pridedor.core.workattribute.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.core.workattribute.api.WorkAttribute;
import com.pridedor.core.workattribute.api.WorkAttributeType;
import com.pridedor.core.workattribute.api.WorkAttributeValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jirahost.SeedData;

/**
 * Seed section "workAttributes": {id, key, name, type: ACCOUNT|BILLABLE_SECONDS,
 * values: [{worklogId, value}]}.
 */
public class WorkAttributeValueManager
{
    private final List<WorkAttribute> attributes = new ArrayList<>();
    private final List<WorkAttributeValue> values = new ArrayList<>();

    public WorkAttributeValueManager()
    {
        for (JsonElement element : SeedData.array("workAttributes"))
        {
            JsonObject json = element.getAsJsonObject();
            WorkAttribute attribute = new WorkAttribute(json.get("id").getAsInt(), json.get("key").getAsString(),
                    json.get("name").getAsString(), WorkAttributeType.Type.valueOf(json.get("type").getAsString()));
            attributes.add(attribute);
            if (json.has("values"))
            {
                for (JsonElement v : json.getAsJsonArray("values"))
                {
                    JsonObject value = v.getAsJsonObject();
                    values.add(new WorkAttributeValue(attribute.getId(), value.get("worklogId").getAsLong(), value.get("value").getAsString()));
                }
            }
        }
    }

    public List<WorkAttribute> getWorkAttributes()
    {
        return new ArrayList<>(attributes);
    }

    /** Null when the worklog has no value for the attribute. */
    public WorkAttributeValue getValue(Long worklogId, int workAttributeId)
    {
        for (WorkAttributeValue value : values)
        {
            if (value.getWorkAttributeId() == workAttributeId && value.getWorklogId().equals(worklogId))
            {
                return value;
            }
        }
        return null;
    }

    /** Whether any worklog holds a value of an attribute of this type. */
    public boolean isWorkAttributeUsedForType(WorkAttributeType.Type type)
    {
        for (WorkAttributeValue value : values)
        {
            if (typeOf(value) == type)
            {
                return true;
            }
        }
        return false;
    }

    public Collection<WorkAttributeValue> getWorkAttributeValuesByWorklogsAndType(List<Long> worklogIds, WorkAttributeType.Type type)
    {
        List<WorkAttributeValue> found = new ArrayList<>();
        for (WorkAttributeValue value : values)
        {
            if (typeOf(value) == type && worklogIds.contains(value.getWorklogId()))
            {
                found.add(value);
            }
        }
        return found;
    }

    private WorkAttributeType.Type typeOf(WorkAttributeValue value)
    {
        for (WorkAttribute attribute : attributes)
        {
            if (attribute.getId() == value.getWorkAttributeId())
            {
                return attribute.getType();
            }
        }
        return null;
    }
}
