/*
 * Assigns an expenditure to one of three localized groups, each carrying a message key.
 */
package com.pridedor.folio.model.customfield;

import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.utils.LocalizedEnum;

public enum CustomFieldGroup implements LocalizedEnum {
    ACTUAL("kt.folio.configure.custom.fields.actual"),
    TEAM("kt.folio.configure.custom.fields.team"),
    REVENUE("kt.folio.configure.custom.fields.revenue");

    private String key;

    CustomFieldGroup(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Revenue is tested first, so a revenue position gets REVENUE, not TEAM. Other positions get
     * TEAM and anything else gets ACTUAL.
     */
    public static CustomFieldGroup customFieldTypeFor(Expenditure expenditure) {
        if (expenditure.isRevenue()) {
            return REVENUE;
        }
        else if (expenditure instanceof Position) {
            return TEAM;
        }
        else {
            return ACTUAL;
        }
    }
}
