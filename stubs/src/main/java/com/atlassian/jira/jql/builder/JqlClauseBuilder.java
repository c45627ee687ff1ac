// Stand-in for Jira's JqlClauseBuilder: builds a JQL condition step by step. AND binds closer than OR, not() negates
// the next condition, sub()/endsub() put parentheses; two conditions with nothing between are ANDed.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.NotClause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.EmptyOperand;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class JqlClauseBuilder
{
    private static final String AND = "AND";
    private static final String OR = "OR";

    private final JqlQueryBuilder parent;
    private final LinkedList<Level> levels = new LinkedList<Level>();

    JqlClauseBuilder(JqlQueryBuilder parent, Clause start)
    {
        this.parent = parent;
        levels.push(new Level(false));
        if (start != null)
        {
            addClause(start);
        }
    }

    /** One level of parentheses: clauses and the AND/OR between them. */
    private static final class Level
    {
        final boolean negated;
        final List<Object> items = new ArrayList<Object>();
        boolean not;

        Level(boolean negated)
        {
            this.negated = negated;
        }

        boolean endsWithClause()
        {
            return !items.isEmpty() && items.get(items.size() - 1) instanceof Clause;
        }

        Clause build()
        {
            List<Clause> ors = new ArrayList<Clause>();
            List<Clause> ands = new ArrayList<Clause>();
            for (Object item : items)
            {
                if (item == OR)
                {
                    addGroup(ors, ands);
                    ands = new ArrayList<Clause>();
                }
                else if (item instanceof Clause)
                {
                    ands.add((Clause) item);
                }
            }
            addGroup(ors, ands);
            return ors.isEmpty() ? null : ors.size() == 1 ? ors.get(0) : new OrClause(ors);
        }

        private static void addGroup(List<Clause> ors, List<Clause> ands)
        {
            if (!ands.isEmpty())
            {
                ors.add(ands.size() == 1 ? ands.get(0) : new AndClause(ands));
            }
        }
    }

    /**
     * An AND or OR with no condition before it in the current parentheses is silently dropped
     * here, whereas Jira's builder throws IllegalStateException for such a sequence.
     */
    private JqlClauseBuilder operator(String operator)
    {
        Level level = levels.peek();
        if (level.endsWithClause())
        {
            level.items.add(operator);
        }
        return this;
    }

    public JqlClauseBuilder and()
    {
        return operator(AND);
    }

    public JqlClauseBuilder or()
    {
        return operator(OR);
    }

    public JqlClauseBuilder not()
    {
        levels.peek().not = !levels.peek().not;
        return this;
    }

    public JqlClauseBuilder sub()
    {
        Level level = levels.peek();
        boolean negated = level.not;
        level.not = false;
        levels.push(new Level(negated));
        return this;
    }

    /**
     * Without an open sub() this does nothing, whereas Jira's builder throws
     * IllegalStateException.
     */
    public JqlClauseBuilder endsub()
    {
        if (levels.size() > 1)
        {
            Level level = levels.pop();
            Clause clause = level.build();
            if (clause != null)
            {
                levels.peek().not = level.negated;
                addClause(clause);
            }
        }
        return this;
    }

    public JqlClauseBuilder addClause(Clause clause)
    {
        if (clause == null)
        {
            return this;
        }
        Level level = levels.peek();
        if (level.endsWithClause())
        {
            level.items.add(AND);
        }
        level.items.add(level.not ? new NotClause(clause) : clause);
        level.not = false;
        return this;
    }

    JqlClauseBuilder addCondition(String name, Operator operator, com.atlassian.query.operand.Operand operand)
    {
        return addClause(new TerminalClauseImpl(name, operator, operand));
    }

    public JqlClauseBuilder addStringCondition(String clauseName, String value)
    {
        return addCondition(clauseName, Operator.EQUALS, new SingleValueOperand(value));
    }

    public JqlClauseBuilder addStringCondition(String clauseName, Collection<String> values)
    {
        return addCondition(clauseName, Operator.IN, new MultiValueOperand(values.toArray(new String[0])));
    }

    private JqlClauseBuilder strings(String clauseName, String... values)
    {
        return values.length == 1 ? addStringCondition(clauseName, values[0])
                : addCondition(clauseName, Operator.IN, new MultiValueOperand(values));
    }

    private JqlClauseBuilder numbers(String clauseName, Long... values)
    {
        return values.length == 1 ? addCondition(clauseName, Operator.EQUALS, new SingleValueOperand(values[0]))
                : addCondition(clauseName, Operator.IN, new MultiValueOperand(values));
    }

    public ConditionBuilder project()
    {
        return new ConditionBuilder(this, "project");
    }

    public JqlClauseBuilder project(String... projectKeys)
    {
        return strings("project", projectKeys);
    }

    public JqlClauseBuilder project(Long... projectIds)
    {
        return numbers("project", projectIds);
    }

    public JqlClauseBuilder component(Long... componentIds)
    {
        return numbers("component", componentIds);
    }

    public JqlClauseBuilder fixVersion(Long... versionIds)
    {
        return numbers("fixVersion", versionIds);
    }

    public JqlClauseBuilder labels(String... labels)
    {
        return strings("labels", labels);
    }

    public ConditionBuilder issue()
    {
        return new ConditionBuilder(this, "issuekey");
    }

    public ConditionBuilder issueType()
    {
        return new ConditionBuilder(this, "issuetype");
    }

    public ConditionBuilder currentEstimate()
    {
        return new ConditionBuilder(this, "remainingEstimate");
    }

    public ConditionBuilder originalEstimate()
    {
        return new ConditionBuilder(this, "originalEstimate");
    }

    public ConditionBuilder timeSpent()
    {
        return new ConditionBuilder(this, "timeSpent");
    }

    public ConditionBuilder customField(Long customFieldId)
    {
        return new ConditionBuilder(this, "cf[" + customFieldId + "]");
    }

    public JqlClauseBuilder assigneeUser(String userName)
    {
        return addStringCondition("assignee", userName);
    }

    public JqlClauseBuilder assigneeIsEmpty()
    {
        return addCondition("assignee", Operator.IS, EmptyOperand.EMPTY);
    }

    public JqlClauseBuilder unresolved()
    {
        return addCondition("resolution", Operator.IS, EmptyOperand.EMPTY);
    }

    /** The condition built so far (open parentheses are closed). */
    public Clause buildClause()
    {
        while (levels.size() > 1)
        {
            endsub();
        }
        return levels.peek().build();
    }

    public Query buildQuery()
    {
        return parent != null ? parent.buildQuery() : new QueryImpl(buildClause());
    }
}
