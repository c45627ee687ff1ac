/*
 * Builds an Active Objects Query from SQL where-clause fragments and their positional parameters.
 * Subclasses call the add methods in any order. Each add writes the current prefix and then its
 * fragment, so fragments end up joined by AND. Parameters go into params in the same order as the
 * ? placeholders they fill. build() then creates the select, either of the named fields or of all
 * columns, and applies distinct, the where clause, the params and the ordering.
 */
package com.pridedor.folio.model.expense;

import com.google.common.collect.Lists;

import java.util.List;

import net.java.ao.Query;

@SuppressWarnings("unchecked")
public abstract class AbstractQueryBuilder {

    public static final String AND = " AND ";
    protected String orderBy = "";
    protected Query query;
    protected List params = Lists.newArrayList();
    /**
     * The prefix is empty before the first fragment and AND after it. Every add method sets it, so
     * the clause never starts with a stray AND.
     */
    protected String prefix = "";
    protected String fields;
    protected boolean distinct = false;
    protected StringBuilder whereClause = new StringBuilder();

    protected void addNotEqualWhereClause(String field, Object param) {
        this.whereClause.append(prefix);
        this.whereClause.append(field + " <> ?");
        this.params.add(param);
        prefix = AND;
    }

    protected void addEqualWhereClause(String field, Object param) {
        this.whereClause.append(prefix);
        // A null value becomes IS NULL and adds no parameter, because = ? does not match null
        // rows. For example, ("FOLIO_ID", null) appends FOLIO_ID IS NULL and leaves params
        // unchanged.
        if (param == null) {
            this.whereClause.append(field + " IS NULL");
        } else {
            this.whereClause.append(field + " = ?");
            this.params.add(param);
        }
        prefix = AND;
    }
    
    protected void addWhereClause(String clause) {
        this.whereClause.append(prefix);
        this.whereClause.append(clause);
        prefix = AND;
    }

    protected void addNotNullWhereClause(String field) {
        this.whereClause.append(prefix);
        this.whereClause.append(field + " IS NOT NULL");
        prefix = AND;
    }

    protected void addIsNullWhereClause(String field) {
        this.whereClause.append(prefix);
        this.whereClause.append(field + " IS NULL");
        prefix = AND;
    }

    protected void addNotDeletedWhereClause() {
        addIsNullWhereClause("DELETED_DATE");
    }

    protected void addDeletedWhereClause() {
        addNotNullWhereClause("DELETED_DATE");
    }

    /**
     * Each part is applied only when it is non-empty, so a builder with no fragments gives a query
     * with no where clause.
     */
    protected void setAllClauses() {
        if (distinct) {
            this.query.distinct();
        }

        if (whereClause.length() != 0) {
            this.query.setWhereClause(whereClause.toString());
        }
        if (!this.params.isEmpty()) {
            this.query.setWhereParams(params.toArray());
        }
        if (!this.orderBy.isEmpty()) {
            this.query.order(this.orderBy);
        }
    }

    protected Query build() {
        // A new Query is created on every call, replacing any earlier one. The fragments and
        // params collected so far are kept and applied again.
        this.query = this.fields != null && !this.fields.isEmpty() ? Query.select(fields) : Query.select();
        setAllClauses();
        return this.query;
    }

    /**
     * Adds one placeholder and one parameter per value. For example, values [3, 4] give field IN
     * (?,?) with 3 and 4 appended to params. Because they are appended in that order, they line up
     * with the fragment added right after.
     */
    protected void setInClause(String field, List values) {
        StringBuilder builder = new StringBuilder(field);
        builder.append(" IN (");
        String coma = "";
        for (Object value: values) {
            builder.append(coma);
            builder.append("?");
            coma = ",";
            this.params.add(value);
        }
        builder.append(")");
        this.addWhereClause(builder.toString());
    }
}
