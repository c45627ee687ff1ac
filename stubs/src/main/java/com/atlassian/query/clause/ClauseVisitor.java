// Stand-in for Jira's ClauseVisitor: visits the nodes of a JQL condition tree.
package com.atlassian.query.clause;

public interface ClauseVisitor<R>
{
    R visit(AndClause andClause);

    R visit(NotClause notClause);

    R visit(OrClause orClause);

    R visit(TerminalClause clause);
}
