// Stand-in for Jira's FunctionOperand: a JQL function call such as currentUser().
package com.atlassian.query.operand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunctionOperand implements Operand
{
    private final String name;
    private final List<String> args;

    public FunctionOperand(String name, List<String> args)
    {
        this.name = name;
        this.args = Collections.unmodifiableList(new ArrayList<String>(args));
    }

    @Override
    public String getName()
    {
        return name;
    }

    public List<String> getArgs()
    {
        return args;
    }

    @Override
    public String getDisplayString()
    {
        StringBuilder text = new StringBuilder(name).append('(');
        for (int i = 0; i < args.size(); i++)
        {
            text.append(i > 0 ? ", " : "").append(SingleValueOperand.quote(args.get(i)));
        }
        return text.append(')').toString();
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof FunctionOperand && getDisplayString().equals(((Operand) other).getDisplayString());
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
