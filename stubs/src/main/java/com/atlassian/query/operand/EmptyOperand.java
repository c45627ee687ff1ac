// Stand-in for Jira's EmptyOperand: EMPTY (no value).
package com.atlassian.query.operand;

public final class EmptyOperand implements Operand
{
    public static final EmptyOperand EMPTY = new EmptyOperand();

    private EmptyOperand()
    {
    }

    @Override
    public String getName()
    {
        return "EMPTY";
    }

    @Override
    public String getDisplayString()
    {
        return "EMPTY";
    }

    @Override
    public String toString()
    {
        return "EMPTY";
    }
}
