/*
 * Cost or revenue kind, each holding the message key that getKey returns.
 */
package com.pridedor.folio.model;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum CostOrRevenue implements LocalizedEnum {
    COSTS("kt.folio.comment.cost"), REVENUES("kt.folio.comment.revenue");

    private String key;

    CostOrRevenue(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Matches the constant name ignoring case, so "Costs" or "REVENUES" both work; null or any
     * other text, including the message key itself, gives null.
     */
    public static CostOrRevenue fromString(String raw) {
        if (raw == null) {
            return null;
        }
        if(raw.toLowerCase().equals(COSTS.name().toLowerCase())) {
            return COSTS;
        } else if(raw.toLowerCase().equals(REVENUES.name().toLowerCase())) {
            return REVENUES;
        }

        return null;
    }
}
