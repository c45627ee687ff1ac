// Stand-in for Jira's Clause: one node of a JQL condition tree; toString gives its JQL.
package com.atlassian.query.clause;

import java.util.List;

public interface Clause
{
    String getName();

    List<Clause> getClauses();

    <R> R accept(ClauseVisitor<R> visitor);
}
