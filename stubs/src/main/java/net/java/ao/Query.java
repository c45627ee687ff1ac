// Stand-in for ActiveObjects' Query: the parts of a SELECT that JdbcActiveObjects turns into SQL.
package net.java.ao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable builder: each chained call overwrites one stored part of a SELECT and returns this, and
 * the getters hand those parts back as stored.
 */
public class Query
{
    private final String fields;
    private boolean distinct;
    private Class<?> from;
    private String whereClause;
    private Object[] whereParams = new Object[0];
    private String orderClause;
    private int limit = -1;
    private int offset = -1;
    private final Map<Class<?>, String> joins = new LinkedHashMap<>();
    private final Map<Class<?>, String> aliases = new LinkedHashMap<>();

    private Query(String fields)
    {
        this.fields = fields;
    }

    public static Query select()
    {
        return new Query("*");
    }

    public static Query select(String fields)
    {
        return new Query(fields);
    }

    public Query distinct()
    {
        distinct = true;
        return this;
    }

    public Query from(Class<? extends RawEntity<?>> type)
    {
        from = type;
        return this;
    }

    public Query where(String clause, Object... params)
    {
        setWhereClause(clause);
        setWhereParams(params);
        return this;
    }

    public Query order(String clause)
    {
        orderClause = clause;
        return this;
    }

    public Query limit(int limit)
    {
        this.limit = limit;
        return this;
    }

    public Query offset(int offset)
    {
        this.offset = offset;
        return this;
    }

    public Query join(Class<? extends RawEntity<?>> type, String on)
    {
        joins.put(type, on);
        return this;
    }

    public Query alias(Class<? extends RawEntity<?>> type, String alias)
    {
        aliases.put(type, alias);
        return this;
    }

    public void setWhereClause(String whereClause)
    {
        this.whereClause = whereClause;
    }

    public void setWhereParams(Object[] whereParams)
    {
        this.whereParams = whereParams == null ? new Object[0] : whereParams;
    }

    public String getWhereClause()
    {
        return whereClause;
    }

    public Object[] getWhereParams()
    {
        return whereParams;
    }

    /** The selected column names ("*" when none were named). */
    public List<String> getFields()
    {
        // Splits on commas and keeps trimmed, non-empty names in a List, where ActiveObjects'
        // getFields returns a String array.
        List<String> names = new ArrayList<>();
        for (String field : fields.split(","))
        {
            if (!field.trim().isEmpty())
            {
                names.add(field.trim());
            }
        }
        return names;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    public Class<?> getFrom()
    {
        return from;
    }

    public String getOrderClause()
    {
        return orderClause;
    }

    public int getLimit()
    {
        return limit;
    }

    public int getOffset()
    {
        return offset;
    }

    public Map<Class<?>, String> getJoins()
    {
        return joins;
    }

    public Map<Class<?>, String> getAliases()
    {
        return aliases;
    }
}
