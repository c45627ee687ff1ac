// Replacement for the core add-on's HolidayManager: the days a holiday scheme takes off within a period.
package com.pridedor.core.holiday.api;

import com.pridedor.core.datetime.range.LocalDateRange;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

public class HolidayManager
{
    private final HolidayService holidayService;

    public HolidayManager(HolidayService holidayService)
    {
        this.holidayService = holidayService;
    }

    /**
     * Floating holidays on their date, fixed ones on their month and day of every year of the period.
     * When two fall on one day the longer one counts. An unknown scheme has none.
     */
    public SchemeHolidays getAllHolidaysInPeriodForHolidayScheme(int schemeId, LocalDateRange period)
    {
        Map<Date, Holiday> byDay = new HashMap<>();
        for (Holiday holiday : holidayService.getHolidays(schemeId))
        {
            HolidayService.StoredHoliday stored = (HolidayService.StoredHoliday) holiday;
            if (stored.getType() == Holiday.Type.fixed)
            {
                for (int year = period.getStartInclusive().getYear(); year <= period.getEndInclusive().getYear(); year++)
                {
                    put(byDay, stored.on(stored.getDay().withYear(year)), period);
                }
            }
            else
            {
                put(byDay, stored, period);
            }
        }
        return new SchemeHolidays(schemeId, byDay);
    }

    private static void put(Map<Date, Holiday> byDay, HolidayService.StoredHoliday holiday, LocalDateRange period)
    {
        LocalDate day = holiday.getDay();
        if (day.isBefore(period.getStartInclusive()) || !day.isBefore(period.getEndExclusive()))
        {
            return;
        }
        Holiday other = byDay.get(holiday.getDate());
        if (other == null || other.getDuration() < holiday.getDuration())
        {
            byDay.put(holiday.getDate(), holiday);
        }
    }
}
