/*
 * Category of a comment, each constant with a localization key. The deprecated constants are still
 * valid for valueOf, so stored rows holding those names can still be read.
 */
package com.pridedor.folio.model.comment;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.utils.LocalizedEnum;

/**
 * The type of comment the user is interested to look at.
 */
public enum CommentType implements LocalizedEnum {

    SUMMARY("kt.folio.comment.summary"),
    STAFF("kt.folio.comment.staff"),
    COST("kt.folio.comment.cost"),
    REVENUE("kt.folio.comment.revenue"),

    @Deprecated
    BVA("kt.folio.comment.bva"),
    @Deprecated
    BVA_REVENUE("kt.folio.comment.bva.revenue"),
    @Deprecated
    HEALTH("kt.folio.comment.health"),
    @Deprecated
    FINANCIAL("kt.folio.comment.financial");

    private String key;

    CommentType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Only REVENUES maps to REVENUE; every other value, null included, maps to COST.
     */
    public static CommentType from(CostOrRevenue costOrRevenue) {
        return costOrRevenue == CostOrRevenue.REVENUES ? REVENUE : COST;
    }
}
