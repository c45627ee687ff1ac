// Stand-in for Jira's Assertions: argument checks.
package com.atlassian.jira.util.dbc;

public final class Assertions
{
    private Assertions()
    {
    }

    public static <T> T notNull(String name, T value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " should not be null!");
        }
        return value;
    }
}
