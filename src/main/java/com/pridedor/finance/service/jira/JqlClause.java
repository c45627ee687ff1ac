/*
 * Collects JQL conditions in the order they are added and joins them into one query string with "
 * and " between them. Each factory method creates a condition that points back to this clause,
 * stores it, and returns it so the caller can keep chaining. build renders every stored condition
 * at once.
 */
package com.pridedor.finance.service.jira;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

public class JqlClause {

    private List<JqlCondition> conditions = Lists.newArrayList();

    private JqlClause() {
    }

    public static JqlClause aJqlClause() {
        return new JqlClause();
    }

    /**
     * The returned IN condition starts with no values. strings(...) must be called before build,
     * because rendering reads its first value.
     */
    public JqlInCondition projectIn() {
        JqlCondition condition = JqlInCondition.aJqlInCondition(this, "project");
        conditions.add(condition);
        return (JqlInCondition) condition;
    }

    /**
     * is() sets the EQUALS operator immediately, so this condition can be rendered as soon as it
     * is added. The value is written unquoted.
     */
    public JqlCondition projectIs(String projectKey) {
        JqlCondition condition = JqlCondition.aJqlCondition(this, "project").is(projectKey);
        conditions.add(condition);
        return condition;
    }


    public JqlCondition assigneeIs(String assigneeUsername) {
        JqlCondition condition = JqlCondition.aJqlCondition(this, "assignee").is(assigneeUsername);
        conditions.add(condition);
        return condition;
    }

    /**
     * With conditions project = ABC and assignee = bob this gives "project = ABC and assignee =
     * bob". With no conditions it gives an empty string.
     */
    protected String toQueryString() {
        StringBuilder clause = new StringBuilder();
        Iterator<JqlCondition> conditionIterator = conditions.iterator();
        while (conditionIterator.hasNext()) {
            JqlCondition condition = conditionIterator.next();
            clause.append(condition.toQueryString());
            if (conditionIterator.hasNext()) {
                clause.append(" and ");
            }
        }
        return clause.toString();
    }

    /**
     * Adds nothing, since conditions are always joined with and. It only returns the clause so a
     * fluent chain can continue.
     */
    public JqlClause and() {
        return this;
    }

    public String build() {
        return toQueryString();
    }
}
