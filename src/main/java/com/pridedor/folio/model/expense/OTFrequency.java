/*
 * Overtime frequency choices with message keys. exists checks whether a string names one of the
 * constants.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum OTFrequency implements LocalizedEnum {
    DAILY("kt.folio.frequency.per.day"),
    WEEKLY("kt.folio.frequency.per.week");

    private String key;

    OTFrequency(String key) { this.key = key; }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * The match is exact and case-sensitive against the constant names. For example, "daily" and
     * null both return false.
     */
    public static boolean exists(String frequency) {
        return DAILY.name().equals(frequency) || WEEKLY.name().equals(frequency);
    }
}
