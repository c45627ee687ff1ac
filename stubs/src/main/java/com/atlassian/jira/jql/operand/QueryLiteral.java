// Stand-in for Jira's QueryLiteral: one value of a JQL operand (text, number or empty).
package com.atlassian.jira.jql.operand;

import com.atlassian.query.operand.Operand;

public class QueryLiteral
{
    private final Operand sourceOperand;
    private final String stringValue;
    private final Long longValue;

    public QueryLiteral(Operand sourceOperand, String stringValue)
    {
        this(sourceOperand, stringValue, null);
    }

    public QueryLiteral(Operand sourceOperand, Long longValue)
    {
        this(sourceOperand, null, longValue);
    }

    /** The empty value. */
    public QueryLiteral(Operand sourceOperand)
    {
        this(sourceOperand, null, null);
    }

    private QueryLiteral(Operand sourceOperand, String stringValue, Long longValue)
    {
        this.sourceOperand = sourceOperand;
        this.stringValue = stringValue;
        this.longValue = longValue;
    }

    public Operand getSourceOperand()
    {
        return sourceOperand;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public Long getLongValue()
    {
        return longValue;
    }

    public boolean isEmpty()
    {
        return stringValue == null && longValue == null;
    }

    public String asString()
    {
        return longValue != null ? longValue.toString() : stringValue;
    }

    @Override
    public String toString()
    {
        return isEmpty() ? "EMPTY" : asString();
    }
}
