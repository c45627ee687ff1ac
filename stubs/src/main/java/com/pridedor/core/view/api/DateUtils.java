// Replacement for the core add-on's view DateUtils: day lists, durations, safe bounds and parsing of dates.
package com.pridedor.core.view.api;

import com.pridedor.core.datetime.range.LocalDateRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public final class DateUtils
{
    public static final String ANSI_DATE_FORMAT = "yyyy-MM-dd";
    /** The earliest and the (exclusive) latest day the planning accepts. */
    private static final LocalDate SAFE_START = new LocalDate(1970, 1, 1);
    private static final LocalDate SAFE_END = new LocalDate(2100, 1, 1);

    private DateUtils()
    {
    }

    /** Each day from start up to the exclusive end. */
    public static List<LocalDate> getDays(LocalDate start, LocalDate endExclusive)
    {
        List<LocalDate> days = new ArrayList<>();
        if (start == null || endExclusive == null)
        {
            return days;
        }
        for (LocalDate day = start; day.isBefore(endExclusive); day = day.plusDays(1))
        {
            days.add(day);
        }
        return days;
    }

    public static List<LocalDate> getDays(Pair<LocalDate, LocalDate> duration)
    {
        return getDays(duration.getLeft(), duration.getRight());
    }

    /** The pair of days of two instants; the start must come before the end. */
    public static Pair<LocalDate, LocalDate> getDuration(Date start, Date end)
    {
        if (start == null || end == null)
        {
            throw new IllegalArgumentException("A duration needs a start and an end");
        }
        LocalDate from = LocalDate.fromDateFields(start);
        LocalDate to = LocalDate.fromDateFields(end);
        if (!from.isBefore(to))
        {
            throw new IllegalArgumentException("The start " + from + " is not before the end " + to);
        }
        return Pair.of(from, to);
    }

    /** A duration whose given end day is included: the pair's end is the day after. */
    public static Pair<LocalDate, LocalDate> getDurationEndDateInclusive(LocalDate start, LocalDate endInclusive)
    {
        return Pair.of(start, endInclusive.plusDays(1));
    }

    public static LocalDate getEarlierDate(LocalDate one, LocalDate other)
    {
        if (one == null || other == null)
        {
            return one == null ? other : one;
        }
        return one.isBefore(other) ? one : other;
    }

    public static LocalDate getLaterDate(LocalDate one, LocalDate other)
    {
        if (one == null || other == null)
        {
            return one == null ? other : one;
        }
        return one.isAfter(other) ? one : other;
    }

    /** The date, kept within the safe bounds; the earliest safe day for null. */
    public static LocalDate getSafeStartDate(LocalDate date)
    {
        return date == null || date.isBefore(SAFE_START) ? SAFE_START : date;
    }

    /** The date, kept within the safe bounds; the latest safe day for null. */
    public static LocalDate getSafeEndDate(LocalDate date)
    {
        return date == null || date.isAfter(SAFE_END) ? SAFE_END : date;
    }

    public static boolean isDurationValid(Pair<LocalDate, LocalDate> duration)
    {
        return duration != null && duration.getLeft() != null && duration.getRight() != null
                && duration.getLeft().isBefore(duration.getRight());
    }

    public static boolean isDurationValid(LocalDateRange range)
    {
        return range != null && range.getStartInclusive().isBefore(range.getEndExclusive());
    }

    public static boolean isParsableANSIString(String value)
    {
        return isDateStringParsableInFormat(value, ANSI_DATE_FORMAT);
    }

    /** A missing time is allowed; a given one must be an ISO time of day such as 09:30. */
    public static boolean isParsableLocalTimeString(String value)
    {
        if (value == null)
        {
            return true;
        }
        try
        {
            new LocalTime(value);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    public static boolean isDateStringParsableInFormat(String value, String format)
    {
        if (StringUtils.isBlank(value))
        {
            return false;
        }
        try
        {
            parseDate(value, format);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    public static LocalDate parseDate(String value, String format)
    {
        return DateTimeFormat.forPattern(format).parseLocalDate(value.trim());
    }

    /** An ISO date, null for a blank text. */
    public static LocalDate stringToLocalDate(String value)
    {
        return StringUtils.isBlank(value) ? null : parseDate(value, ANSI_DATE_FORMAT);
    }

    public static DateTime toDateTime(Date date)
    {
        return date == null ? null : new DateTime(date.getTime());
    }

    public static LocalDateTime toLocalDateTime(Date date)
    {
        return date == null ? null : new LocalDateTime(date.getTime());
    }
}
