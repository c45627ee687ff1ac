/*
 * A condition that matches a field against a list of values rendered inside parentheses. The IN
 * operator is fixed when the condition is constructed.
 */
package com.pridedor.finance.service.jira;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

public class JqlInCondition extends JqlCondition {

    /**
     * Accumulates every value passed to strings, in call order.
     */
    private List<String> values = Lists.newArrayList();

    private JqlInCondition(JqlClause clause, String conditionOn) {
        super(clause, conditionOn);
        this.operator = JqlOperator.IN;
    }

    public static JqlInCondition aJqlInCondition(JqlClause clause, String conditionOn) {
        return new JqlInCondition(clause, conditionOn);
    }

    public JqlClause strings(String... values) {
        return strings(Lists.newArrayList(values));
    }

    /**
     * Appends to any values already added, so repeated calls accumulate. Returns the owning clause
     * rather than this condition, so further conditions can be chained.
     */
    public JqlClause strings(List<String> values) {
        this.values.addAll(values);
        return clause;
    }

    @Override
    protected String toQueryString() {
        StringBuilder condition = new StringBuilder();
        condition.append(conditionOn);
        condition.append(" ");
        condition.append(operator.getDisplayString());
        condition.append(" ");
        condition.append("(");
        // Two or more values are joined with ", ", so A, B and C give "(A, B, C)". A single value
        // is written alone, as "(A)".
        if (values.size() > 1) {
            Iterator<String> valuesIterator = values.iterator();
            while (valuesIterator.hasNext()) {
                String value = valuesIterator.next();
                condition.append(value);
                if (valuesIterator.hasNext()) {
                    condition.append(", ");
                }
            }
        } else {
            // Reached with zero or one value. With no values get(0) throws
            // IndexOutOfBoundsException, so at least one value must be added before rendering.
            condition.append(values.get(0));
        }
        condition.append(")");
        return condition.toString();
    }
}
