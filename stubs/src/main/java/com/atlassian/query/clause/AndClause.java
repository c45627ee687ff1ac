// Stand-in for Jira's AndClause: all sub-clauses must hold.
package com.atlassian.query.clause;

import java.util.Collection;

public class AndClause extends MultiClause
{
    public AndClause(Collection<? extends Clause> clauses)
    {
        super(clauses);
    }

    public AndClause(Clause... clauses)
    {
        super(clauses);
    }

    @Override
    public String getName()
    {
        return "AND";
    }

    @Override
    public <R> R accept(ClauseVisitor<R> visitor)
    {
        return visitor.visit(this);
    }
}
