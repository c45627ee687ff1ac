/*
 * A single field-operator-value condition that keeps a reference to its owning clause, so fluent
 * chains can return to it and build the whole query.
 */
package com.pridedor.finance.service.jira;

public class JqlCondition {

    protected JqlClause clause;
    protected String conditionOn;
    private String value = "";
    protected JqlOperator operator;

    protected JqlCondition(JqlClause clause, String conditionOn) {
        this.clause = clause;
        this.conditionOn = conditionOn;
    }

    public static JqlCondition aJqlCondition(JqlClause clause, String conditionOn) {
        return new JqlCondition(clause, conditionOn);
    }

    public JqlCondition is(String value) {
        operator = JqlOperator.EQUALS;
        this.value = value;
        return this;
    }

    /**
     * Builds the entire owning clause, not just this condition.
     */
    public String build() {
        return clause.build();
    }

    /**
     * Renders "field op value", for example project = ABC, with the value appended unquoted.
     * operator must already be set, which is() does.
     */
    protected String toQueryString() {
        StringBuilder condition = new StringBuilder();
        condition.append(conditionOn);
        condition.append(" ");
        condition.append(operator.getDisplayString());
        condition.append(" ");
        condition.append(value);
        return condition.toString();
    }

    protected JqlClause and() {
        return clause.and();
    }

}
