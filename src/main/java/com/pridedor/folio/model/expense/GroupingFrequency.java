/*
 * Report grouping periods, each tied to a localization key.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum GroupingFrequency implements LocalizedEnum
{
    DAILY("kt.folio.report.results.by.day"),
    WEEKLY("kt.folio.report.results.by.week"),
    WEEKLY2("kt.folio.report.results.by.2weeks"),
    WEEKLY4("kt.folio.report.results.by.4weeks"),
    MONTHLY("kt.folio.report.results.by.month"),
    QUARTERLY("kt.folio.report.results.by.quarter"),
    TOTAL("kt.folio.total"),
    YEARLY("kt.folio.report.results.by.year.calendar"),
    YEARLY_FISCAL("kt.folio.report.results.by.year.fiscal");

    private String key;

    private GroupingFrequency(String key)
    {
        this.key = key;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    /**
     * Looks up the google-ical constant with the same name; valueOf throws
     * IllegalArgumentException for any constant that has no namesake there.
     */
    public com.google.ical.values.Frequency toICalendarFrequency()
    {
        return com.google.ical.values.Frequency.valueOf(name());
    }
}
