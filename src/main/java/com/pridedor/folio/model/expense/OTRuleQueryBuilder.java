package com.pridedor.folio.model.expense;

import com.google.common.base.Joiner;

import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;

/**
 * Internal Query builder for OTRule related classes using Java Active Objects
 */
public class OTRuleQueryBuilder extends AbstractQueryBuilder {

    /**
     * No fields selects with the default column list.
     */
    public static OTRuleQueryBuilder query() {
        return new OTRuleQueryBuilder();
    }

    public static OTRuleQueryBuilder query(String... fields) {
        return new OTRuleQueryBuilder(fields);
    }

    protected OTRuleQueryBuilder(String... fields) {
        // Fields are joined with commas; none gives a blank string, which means the default
        // select.
        this.fields = Joiner.on(",").join(fields);
    }

    public Query getOTRulePositions(Long ruleId) {
        Query select = StringUtils.isBlank(fields) ? Query.select() : Query.select(fields);
        // Joins positions to their rule and keeps only positions of the given rule id.
        return select.join(OTRuleAO.class, "PO.OTRULE_ID = OT.ID")
                .alias(OTRuleAO.class, "OT")
                .alias(PositionAO.class, "PO")
                .where("OT." + otRuleIdClause(), ruleId);
    }

    private String otRuleIdClause() {
        return OTRuleAO.ID + " = ?";
    }
}
