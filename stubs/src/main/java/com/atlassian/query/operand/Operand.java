// Stand-in for Jira's Operand: the right-hand side of a JQL condition.
package com.atlassian.query.operand;

public interface Operand
{
    String getName();

    /** The operand as JQL text. */
    String getDisplayString();
}
