// Stand-in for Jira's TerminalClauseImpl: the single implementation of TerminalClause.
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.util.Collections;
import java.util.List;

public class TerminalClauseImpl implements TerminalClause
{
    private final String name;
    private final Operator operator;
    private final Operand operand;

    public TerminalClauseImpl(String name, Operator operator, Operand operand)
    {
        this.name = name;
        this.operator = operator;
        this.operand = operand;
    }

    public TerminalClauseImpl(String name, Operator operator, String value)
    {
        this(name, operator, new SingleValueOperand(value));
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Operand getOperand()
    {
        return operand;
    }

    @Override
    public Operator getOperator()
    {
        return operator;
    }

    @Override
    public List<Clause> getClauses()
    {
        return Collections.emptyList();
    }

    @Override
    public <R> R accept(ClauseVisitor<R> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public String toString()
    {
        return SingleValueOperand.quote(name) + " " + operator.getDisplayString() + " " + operand.getDisplayString();
    }

    @Override
    public boolean equals(Object other)
    {
        // Equality here is decided by the JQL text, so clauses that differ only in operand type
        // give the same text and compare equal, such as a value "5" and a value 5L. Jira's
        // TerminalClauseImpl instead compares the name, operator and operand themselves.
        return other instanceof TerminalClause && toString().equals(other.toString());
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }
}
