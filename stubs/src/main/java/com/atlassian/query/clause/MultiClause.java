// Stand-in for Jira's multi clauses: the shared part of AND and OR clauses.
package com.atlassian.query.clause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class MultiClause implements Clause
{
    private final List<Clause> clauses;

    protected MultiClause(Collection<? extends Clause> clauses)
    {
        this.clauses = Collections.unmodifiableList(new ArrayList<Clause>(clauses));
    }

    protected MultiClause(Clause... clauses)
    {
        this(Arrays.asList(clauses));
    }

    @Override
    public List<Clause> getClauses()
    {
        return clauses;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        for (Clause clause : clauses)
        {
            if (text.length() > 0)
            {
                text.append(' ').append(getName()).append(' ');
            }
            boolean group = clause instanceof MultiClause;
            text.append(group ? "(" : "").append(clause).append(group ? ")" : "");
        }
        return text.toString();
    }

    @Override
    public boolean equals(Object other)
    {
        return other != null && other.getClass() == getClass() && toString().equals(other.toString());
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }
}
