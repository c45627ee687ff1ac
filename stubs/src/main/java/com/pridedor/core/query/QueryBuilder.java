// Replacement for the core add-on's QueryBuilder: ActiveObjects queries from column clauses joined by AND.
package com.pridedor.core.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.java.ao.Query;

public class QueryBuilder
{
    private final List<Clause> clauses = new ArrayList<>();

    public QueryBuilder add(Clause clause)
    {
        clauses.add(clause);
        return this;
    }

    /** A query of all columns. */
    public Query build()
    {
        return where(Query.select());
    }

    /** A query of the given columns, e.g. "ID,ALLOCATION_ID". */
    public Query build(String fields)
    {
        return where(Query.select(fields));
    }

    private Query where(Query query)
    {
        if (clauses.isEmpty())
        {
            return query;
        }
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<>();
        for (Clause clause : clauses)
        {
            if (sql.length() > 0)
            {
                sql.append(" AND ");
            }
            sql.append('(').append(clause.getSql()).append(')');
            params.addAll(clause.getParams());
        }
        return query.where(sql.toString(), params.toArray());
    }

    /** One condition of the WHERE clause, with its parameters. */
    public abstract static class Clause
    {
        protected final String column;

        protected Clause(String column)
        {
            this.column = column;
        }

        abstract String getSql();

        abstract List<Object> getParams();
    }

    /** COLUMN = value */
    public static class EqClause extends Clause
    {
        private final Object value;

        public EqClause(String column, Object value)
        {
            super(column);
            this.value = value;
        }

        @Override
        String getSql()
        {
            return value == null ? column + " IS NULL" : column + " = ?";
        }

        @Override
        List<Object> getParams()
        {
            return value == null ? Collections.emptyList() : Collections.singletonList(value);
        }
    }

    /** COLUMN IN (values); never true for no values. */
    public static class InClause extends Clause
    {
        private final List<Object> values;

        public InClause(String column, Collection<?> values)
        {
            super(column);
            this.values = new ArrayList<>(values);
        }

        @Override
        String getSql()
        {
            if (values.isEmpty())
            {
                return "1 = 0";
            }
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < values.size(); i++)
            {
                marks.append(i == 0 ? "?" : ", ?");
            }
            return column + " IN (" + marks + ")";
        }

        @Override
        List<Object> getParams()
        {
            return values;
        }
    }
}
