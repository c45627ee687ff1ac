// Stand-in for Jira's ConditionBuilder: the operator and value of one condition of a JqlClauseBuilder.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.util.Collection;

public class ConditionBuilder
{
    private final JqlClauseBuilder builder;
    private final String clauseName;

    ConditionBuilder(JqlClauseBuilder builder, String clauseName)
    {
        this.builder = builder;
        this.clauseName = clauseName;
    }

    public JqlClauseBuilder eq(String value)
    {
        return builder.addCondition(clauseName, Operator.EQUALS, new SingleValueOperand(value));
    }

    public JqlClauseBuilder eq(Long value)
    {
        return builder.addCondition(clauseName, Operator.EQUALS, new SingleValueOperand(value));
    }

    public JqlClauseBuilder gt(Long value)
    {
        return builder.addCondition(clauseName, Operator.GREATER_THAN, new SingleValueOperand(value));
    }

    public JqlClauseBuilder in(String... values)
    {
        return builder.addCondition(clauseName, Operator.IN, new MultiValueOperand(values));
    }

    public JqlClauseBuilder inStrings(Collection<String> values)
    {
        return in(values.toArray(new String[0]));
    }

    public ValueBuilder in()
    {
        return new ValueBuilder(this);
    }

    /** The values of an IN condition. */
    public static class ValueBuilder
    {
        private final ConditionBuilder condition;

        ValueBuilder(ConditionBuilder condition)
        {
            this.condition = condition;
        }

        public JqlClauseBuilder strings(Collection<String> values)
        {
            return condition.inStrings(values);
        }

        public JqlClauseBuilder strings(String... values)
        {
            return condition.in(values);
        }
    }
}
