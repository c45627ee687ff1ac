// Stand-in for Jira's MultiValueOperand: a list of values, as used with IN.
package com.atlassian.query.operand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiValueOperand implements Operand
{
    private final List<Operand> values;

    public MultiValueOperand(List<? extends Operand> values)
    {
        this.values = Collections.unmodifiableList(new ArrayList<Operand>(values));
    }

    public MultiValueOperand(String... values)
    {
        List<Operand> operands = new ArrayList<Operand>();
        for (String value : values)
        {
            operands.add(new SingleValueOperand(value));
        }
        this.values = Collections.unmodifiableList(operands);
    }

    public MultiValueOperand(Long... values)
    {
        List<Operand> operands = new ArrayList<Operand>();
        for (Long value : values)
        {
            operands.add(new SingleValueOperand(value));
        }
        this.values = Collections.unmodifiableList(operands);
    }

    public List<Operand> getValues()
    {
        return values;
    }

    @Override
    public String getName()
    {
        return "MultiValueOperand";
    }

    @Override
    public String getDisplayString()
    {
        StringBuilder text = new StringBuilder("(");
        for (Operand value : values)
        {
            text.append(text.length() > 1 ? ", " : "").append(value.getDisplayString());
        }
        return text.append(')').toString();
    }

    @Override
    public boolean equals(Object other)
    {
        // The comparison is by display text, so new MultiValueOperand("5") equals new
        // MultiValueOperand(5L) here. Jira's class compares the operand lists.
        return other instanceof MultiValueOperand && getDisplayString().equals(((Operand) other).getDisplayString());
    }

    @Override
    public int hashCode()
    {
        return getDisplayString().hashCode();
    }

    @Override
    public String toString()
    {
        return getDisplayString();
    }
}
