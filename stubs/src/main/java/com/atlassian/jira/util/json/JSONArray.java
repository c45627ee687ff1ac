// Stand-in for Jira's JSONArray: a JSON array of the values a JSONObject holds.
package com.atlassian.jira.util.json;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class JSONArray
{
    private final List<Object> values = new ArrayList<Object>();

    public JSONArray()
    {
    }

    public JSONArray(String text) throws JSONException
    {
        JsonElement element = JSONObject.parse(text);
        if (!element.isJsonArray())
        {
            throw new JSONException("A JSONArray text must start with '['");
        }
        for (JsonElement item : element.getAsJsonArray())
        {
            values.add(JSONObject.wrap(item));
        }
    }

    public JSONArray put(Object value)
    {
        values.add(JSONObject.wrapValue(value));
        return this;
    }

    public int length()
    {
        return values.size();
    }

    public Object get(int index) throws JSONException
    {
        if (index < 0 || index >= values.size())
        {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return values.get(index);
    }

    public String getString(int index) throws JSONException
    {
        return get(index).toString();
    }

    public int getInt(int index) throws JSONException
    {
        return JSONObject.number(index, get(index)).intValue();
    }

    public JSONObject getJSONObject(int index) throws JSONException
    {
        Object value = get(index);
        if (!(value instanceof JSONObject))
        {
            throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
        }
        return (JSONObject) value;
    }

    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder("[");
        for (Object value : values)
        {
            out.append(out.length() > 1 ? "," : "").append(JSONObject.write(value));
        }
        return out.append(']').toString();
    }
}
