// Replacement for the core add-on's SchemeHolidays: the holidays of one scheme within a period, by day.
package com.pridedor.core.holiday.api;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class SchemeHolidays
{
    private final int schemeId;
    private final Map<Date, Holiday> holidayMap;

    public SchemeHolidays(int schemeId, Map<Date, Holiday> holidayMap)
    {
        this.schemeId = schemeId;
        this.holidayMap = Collections.unmodifiableMap(new TreeMap<>(holidayMap));
    }

    public int getSchemeId()
    {
        return schemeId;
    }

    /** Each holiday under the start of its day, in date order. */
    public Map<Date, Holiday> getHolidayMap()
    {
        return holidayMap;
    }
}
