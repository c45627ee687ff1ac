// Replacement for the core add-on's DaySchedule: one day of a user's schedule, its type and required seconds.
package com.pridedor.core.userschedule.api;

import com.google.common.base.Predicate;
import com.pridedor.core.holiday.api.Holiday;

import org.joda.time.LocalDate;

public class DaySchedule
{
    public enum Type
    {
        WORKING_DAY, NON_WORKING_DAY, HOLIDAY
    }

    private final LocalDate date;
    private final Holiday holiday;
    private final long requiredSeconds;

    /** A day with a holiday is a HOLIDAY; else a day requiring time is a WORKING_DAY, the rest NON_WORKING_DAYs. */
    public DaySchedule(LocalDate date, Holiday holiday, long requiredSeconds)
    {
        this.date = date;
        this.holiday = holiday;
        this.requiredSeconds = requiredSeconds;
    }

    public LocalDate getDate()
    {
        return date;
    }

    /** Null on a day without a holiday. */
    public Holiday getHoliday()
    {
        return holiday;
    }

    public long getRequiredSeconds()
    {
        return requiredSeconds;
    }

    public Type getType()
    {
        if (holiday != null)
        {
            return Type.HOLIDAY;
        }
        return requiredSeconds > 0 ? Type.WORKING_DAY : Type.NON_WORKING_DAY;
    }

    public static final class Predicates
    {
        private Predicates()
        {
        }

        /** Days from start up to the exclusive end. */
        public static Predicate<DaySchedule> filterDaysForPeriod(final LocalDate start, final LocalDate endExclusive)
        {
            return new Predicate<DaySchedule>()
            {
                @Override
                public boolean apply(DaySchedule day)
                {
                    return day != null && !day.getDate().isBefore(start) && day.getDate().isBefore(endExclusive);
                }
            };
        }
    }
}
