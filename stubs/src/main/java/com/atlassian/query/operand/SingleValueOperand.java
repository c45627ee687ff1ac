// Stand-in for Jira's SingleValueOperand: one text or number value.
package com.atlassian.query.operand;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class SingleValueOperand implements Operand
{
    private static final Pattern PLAIN = Pattern.compile("[A-Za-z0-9_.\\-\\[\\]:/+*]+");
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
            "and", "or", "not", "in", "is", "empty", "null", "order", "by", "asc", "desc", "was", "changed"));

    private final String stringValue;
    private final Long longValue;

    public SingleValueOperand(String stringValue)
    {
        this.stringValue = stringValue;
        this.longValue = null;
    }

    public SingleValueOperand(Long longValue)
    {
        this.stringValue = null;
        this.longValue = longValue;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public Long getLongValue()
    {
        return longValue;
    }

    @Override
    public String getName()
    {
        return "SingleValueOperand";
    }

    @Override
    public String getDisplayString()
    {
        return longValue != null ? longValue.toString() : quote(stringValue);
    }

    /** JQL text of a name or value: quoted unless it is a plain word. */
    public static String quote(String text)
    {
        if (text != null && PLAIN.matcher(text).matches() && !RESERVED.contains(text.toLowerCase()))
        {
            return text;
        }
        return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    @Override
    public boolean equals(Object other)
    {
        // The comparison is by display text, so new SingleValueOperand("5") equals new
        // SingleValueOperand(5L) here. Jira's class compares the string and long values
        // separately, so those two differ.
        return other instanceof SingleValueOperand && getDisplayString().equals(((Operand) other).getDisplayString());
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
