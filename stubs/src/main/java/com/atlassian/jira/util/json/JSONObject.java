// Stand-in for Jira's JSONObject: a JSON object whose values are strings, numbers, booleans, JSONObjects, JSONArrays or NULL.
package com.atlassian.jira.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Text is read with Gson; whole numbers come back as Integer (or Long when larger), others as Double. */
public class JSONObject
{
    /** The JSON null value. */
    public static final Object NULL = new Object()
    {
        // Only toString is overridden, so NULL keeps Object's identity equals and
        // NULL.equals(null) is false in this stub, whereas Jira's JSONObject.NULL counts as equal
        // to null.
        @Override
        public String toString()
        {
            return "null";
        }
    };

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public JSONObject()
    {
    }

    public JSONObject(String text) throws JSONException
    {
        JsonElement element = parse(text);
        if (!element.isJsonObject())
        {
            throw new JSONException("A JSONObject text must begin with '{'");
        }
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
        {
            values.put(entry.getKey(), wrap(entry.getValue()));
        }
    }

    static JsonElement parse(String text) throws JSONException
    {
        try
        {
            return JsonParser.parseString(text);
        }
        catch (JsonParseException | IllegalStateException e)
        {
            throw new JSONException(e.getMessage());
        }
    }

    static Object wrap(JsonElement element)
    {
        if (element == null || element.isJsonNull())
        {
            return NULL;
        }
        if (element.isJsonObject())
        {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet())
            {
                object.values.put(entry.getKey(), wrap(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray())
        {
            JSONArray array = new JSONArray();
            for (JsonElement item : (JsonArray) element)
            {
                array.put(wrap(item));
            }
            return array;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean())
        {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber())
        {
            String text = primitive.getAsString();
            if (text.matches("-?\\d+") && text.length() < 19)
            {
                long whole = Long.parseLong(text);
                return whole == (int) whole ? (Object) (int) whole : (Object) whole;
            }
            return Double.valueOf(text);
        }
        return primitive.getAsString();
    }

    /** Maps become JSONObjects, collections JSONArrays, null NULL. */
    static Object wrapValue(Object value)
    {
        if (value == null)
        {
            return NULL;
        }
        if (value instanceof Map)
        {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                object.values.put(String.valueOf(entry.getKey()), wrapValue(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection)
        {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value)
            {
                array.put(wrapValue(item));
            }
            return array;
        }
        return value;
    }

    public JSONObject put(String key, Object value) throws JSONException
    {
        if (key == null)
        {
            throw new JSONException("Null key.");
        }
        if (value == null)
        {
            values.remove(key);
        }
        else
        {
            values.put(key, wrapValue(value));
        }
        return this;
    }

    public Object get(String key) throws JSONException
    {
        Object value = values.get(key);
        if (value == null)
        {
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return value;
    }

    public boolean has(String key)
    {
        return values.containsKey(key);
    }

    public boolean isNull(String key)
    {
        return values.get(key) == null || values.get(key) == NULL;
    }

    public Object remove(String key)
    {
        return values.remove(key);
    }

    public Iterator<String> keys()
    {
        return values.keySet().iterator();
    }

    public int length()
    {
        return values.size();
    }

    public String getString(String key) throws JSONException
    {
        return get(key).toString();
    }

    public int getInt(String key) throws JSONException
    {
        return number(key, get(key)).intValue();
    }

    public long getLong(String key) throws JSONException
    {
        return number(key, get(key)).longValue();
    }

    public double getDouble(String key) throws JSONException
    {
        return number(key, get(key)).doubleValue();
    }

    public boolean getBoolean(String key) throws JSONException
    {
        return bool(key, get(key));
    }

    public JSONObject getJSONObject(String key) throws JSONException
    {
        Object value = get(key);
        if (!(value instanceof JSONObject))
        {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
        }
        return (JSONObject) value;
    }

    public JSONArray getJSONArray(String key) throws JSONException
    {
        Object value = get(key);
        if (!(value instanceof JSONArray))
        {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
        }
        return (JSONArray) value;
    }

    static Number number(Object where, Object value) throws JSONException
    {
        if (value instanceof Number)
        {
            return (Number) value;
        }
        try
        {
            return new BigDecimal(value.toString());
        }
        catch (NumberFormatException e)
        {
            throw new JSONException("JSON value [" + where + "] is not a number.");
        }
    }

    static boolean bool(Object where, Object value) throws JSONException
    {
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString()))
        {
            return Boolean.parseBoolean(value.toString());
        }
        throw new JSONException("JSON value [" + where + "] is not a Boolean.");
    }

    static String write(Object value)
    {
        if (value instanceof String || value instanceof Character || value instanceof Enum)
        {
            return quote(value.toString());
        }
        if (value instanceof Double || value instanceof Float)
        {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15
                    ? Long.toString((long) number) : value.toString();
        }
        return value.toString();
    }

    /**
     * Unlike Jira's JSONObject.quote, which writes "</" as "<\/", this stub copies '/' as it
     * stands after '<'.
     */
    public static String quote(String text)
    {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray())
        {
            switch (c)
            {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    out.append(c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }

    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet())
        {
            out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(write(entry.getValue()));
        }
        return out.append('}').toString();
    }
}
