// Replacement for the core add-on's WorkAttribute: a field worklogs may carry a value for.
package com.pridedor.core.workattribute.api;

public class WorkAttribute
{
    private final int id;
    private final String key;
    private final String name;
    private final WorkAttributeType.Type type;

    public WorkAttribute(int id, String key, String name, WorkAttributeType.Type type)
    {
        this.id = id;
        this.key = key;
        this.name = name;
        this.type = type;
    }

    public int getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public WorkAttributeType.Type getType()
    {
        return type;
    }
}
