/*
 * Expense recurrence frequencies, each tied to a localization key and convertible to the
 * google-ical Frequency used for recurrence.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum Frequency implements LocalizedEnum
{
    ONCE("kt.folio.frequency.once"),
    HOURLY("kt.folio.frequency.per.hour"),
    DAILY("kt.folio.frequency.per.day"),
    WEEKLY("kt.folio.frequency.per.week"),
    MONTHLY("kt.folio.frequency.per.month"),
    YEARLY("kt.folio.frequency.per.year");

    private String key;

    private Frequency(String key)
    {
        this.key = key;
    }

    @Override
    public String getKey()
    {
        return key;
    }
    
    public com.google.ical.values.Frequency toICalendarFrequency()
    {
        // ONCE is mapped to DAILY, since the other constants are looked up by their own name.
        if(this == ONCE) 
        {
            return com.google.ical.values.Frequency.DAILY;
        }
        return com.google.ical.values.Frequency.valueOf(name());
    }

    /**
     * Exact, case-sensitive comparison with the constant names; "monthly" or null returns false.
     */
    public static boolean exists(String frequency) 
    {
        return ONCE.name().equals(frequency) ||
                HOURLY.name().equals(frequency) ||
                DAILY.name().equals(frequency) ||
                WEEKLY.name().equals(frequency) ||
                MONTHLY.name().equals(frequency) ||
                YEARLY.name().equals(frequency);
    }
}
