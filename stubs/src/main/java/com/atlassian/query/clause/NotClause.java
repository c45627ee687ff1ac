// Stand-in for Jira's NotClause: negates its sub-clause.
package com.atlassian.query.clause;

import java.util.Collections;
import java.util.List;

public class NotClause implements Clause
{
    private final Clause subClause;

    public NotClause(Clause subClause)
    {
        this.subClause = subClause;
    }

    public Clause getSubClause()
    {
        return subClause;
    }

    @Override
    public String getName()
    {
        return "NOT";
    }

    @Override
    public List<Clause> getClauses()
    {
        return Collections.singletonList(subClause);
    }

    @Override
    public <R> R accept(ClauseVisitor<R> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public String toString()
    {
        return "NOT (" + subClause + ")";
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof NotClause && toString().equals(other.toString());
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }
}
