// Stand-in for Jira's OrClause: one of the sub-clauses must hold.
package com.atlassian.query.clause;

import java.util.Collection;

public class OrClause extends MultiClause
{
    public OrClause(Collection<? extends Clause> clauses)
    {
        super(clauses);
    }

    public OrClause(Clause... clauses)
    {
        super(clauses);
    }

    @Override
    public String getName()
    {
        return "OR";
    }

    @Override
    public <R> R accept(ClauseVisitor<R> visitor)
    {
        return visitor.visit(this);
    }
}
