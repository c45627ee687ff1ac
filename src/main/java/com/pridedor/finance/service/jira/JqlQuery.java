/*
 * Entry point of the JQL builder. where() starts a fresh clause and replaces any earlier one, and
 * build() renders that clause. where() must come first, otherwise jqlClause is null and build or
 * toString throws NullPointerException.
 */
package com.pridedor.finance.service.jira;

public class JqlQuery {

    private JqlClause jqlClause;

    private JqlQuery() {
    }

    public static JqlQuery aJqlQuery() {
        return new JqlQuery();
    }

    @Override
    public String toString() {
        return jqlClause.toString();
    }

    public String build() {
        return jqlClause.build();
    }

    public JqlClause where() {
        this.jqlClause = JqlClause.aJqlClause();
        return jqlClause;
    }
}
