/*
 * Two monthly recurrence options, each holding the message key that getKey returns for localized
 * display.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum MonthlyBy implements LocalizedEnum {
    DAY_OF_MONTH("kt.folio.frequency.monthly.byDayOfMonth"),
    DAY_OF_WEEK("kt.folio.frequency.monthly.byDayOfWeek");

    private String key;

    MonthlyBy(String key) {
        this.key = key;
    }

    @Override public String getKey() {
        return key;
    }
}
