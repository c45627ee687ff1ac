/*
 * Collects equality conditions joined by AND into a template string with ? placeholders and a
 * matching parameter list, starting from the static where() factory.
 */
package com.pridedor.jira.plan.core.ao;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Builder class for constructing custom WHERE clause.
 * The clause is kept very simple and uses placeholders only.
 */
public class AoQueryWhereClause
{
    private StringBuilder whereClause = new StringBuilder();
    private List<Object> parameters = Lists.newArrayList();

    private AoQueryWhereClause()
    {
    }

    public static AoQueryWhereClause where()
    {
        return new AoQueryWhereClause();
    }

    /**
     * where().fieldEqualTo("A", 1).fieldEqualTo("B", 2) yields "A = ? AND B = ?" with parameters 1
     * and 2.
     */
    public AoQueryWhereClause fieldEqualTo(String fieldName, Object fieldValue)
    {
        if (whereClause.length() != 0)
        {
            whereClause = whereClause.append(" AND ");
        }
        whereClause.append(fieldName).append(" = ?");
        parameters.add(fieldValue);
        return this;
    }

    public String template()
    {
        return whereClause.toString();
    }

    /**
     * This method and parametersList hand out the live builder and list rather than copies, so
     * appends made outside change later templates and parameters.
     */
    public StringBuilder templateBuilder()
    {
        return whereClause;
    }

    public Object[] parameters()
    {
        return parameters.toArray();
    }

    public List<Object> parametersList()
    {
        return parameters;
    }
}
