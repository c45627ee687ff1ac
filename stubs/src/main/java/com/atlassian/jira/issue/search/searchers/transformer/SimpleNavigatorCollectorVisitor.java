// Stand-in for Jira's SimpleNavigatorCollectorVisitor: collects the clauses on given JQL names that the simple search
// form can show, and reports invalid when such a clause sits under OR or NOT.
package com.atlassian.jira.issue.search.searchers.transformer;

import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.ClauseVisitor;
import com.atlassian.query.clause.NotClause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SimpleNavigatorCollectorVisitor implements ClauseVisitor<Void>
{
    private final Set<String> clauseNames;
    private final List<TerminalClause> clauses = new ArrayList<TerminalClause>();
    private boolean valid = true;
    private int orOrNotDepth;

    public SimpleNavigatorCollectorVisitor(Set<String> clauseNames)
    {
        this.clauseNames = clauseNames;
    }

    public List<TerminalClause> getClauses()
    {
        return clauses;
    }

    public boolean isValid()
    {
        return valid;
    }

    @Override
    public Void visit(AndClause andClause)
    {
        return visitAll(andClause.getClauses());
    }

    @Override
    public Void visit(NotClause notClause)
    {
        orOrNotDepth++;
        visitAll(notClause.getClauses());
        orOrNotDepth--;
        return null;
    }

    @Override
    public Void visit(OrClause orClause)
    {
        orOrNotDepth++;
        visitAll(orClause.getClauses());
        orOrNotDepth--;
        return null;
    }

    @Override
    public Void visit(TerminalClause clause)
    {
        for (String name : clauseNames)
        {
            if (name.equalsIgnoreCase(clause.getName()))
            {
                clauses.add(clause);
                valid &= orOrNotDepth == 0;
                break;
            }
        }
        return null;
    }

    private Void visitAll(List<Clause> children)
    {
        for (Clause child : children)
        {
            child.accept(this);
        }
        return null;
    }
}
