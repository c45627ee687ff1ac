/*
 * Static helpers for Joda LocalDate and java.util.Date that build, compare, shift, format and
 * parse dates, and find boundaries such as month ends or the latest of several dates. compareDates
 * is the one null-aware ordering behind beforeOrEquals, afterOrEquals and dateIsInPeriod, so all
 * three treat nulls the same way. latest and earliest drop nulls before picking a maximum or
 * minimum. Helpers tied to the current moment read the clock through TimeUtils, and most
 * conversions between LocalDate and Date use the JVM default time zone.
 */
package com.pridedor.folio.util.calendaring;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.DayOfWeek;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DateUtils {


    public static final String DEFAULT_DATE_TIME_FORMAT = "dd/MMM/yyyy h:mm aaa";
    public static final String PLANNER_DATE_FORMAT = "dd/MMM/yy";

    /**
     * Holds the local date that contains epoch instant zero in the default time zone, so machines
     * in different zones can get different days.
     */
    public static final LocalDate EARLIEST_DATE = new LocalDate(0);

    /**
     * Counts which occurrence of its weekday the date is within its month by stepping a week at a
     * time from the 1st until it passes the date. The 15th gives 3 (the 1st, 8th and 15th are each
     * counted), the 1st gives 1, and results range from 1 to 5.
     */
    public static int getWeekDayOrdinalInMonth(LocalDate date) {
        LocalDate counterDate = date.withDayOfMonth(1);

        int ordinalInMonth = 0;
        while (!counterDate.isAfter(date)) {
            counterDate = counterDate.plusWeeks(1);
            ordinalInMonth++;
        }
        return ordinalInMonth;
    }

    /**
     * Returns the locale's abbreviated month names, where index zero is the first month.
     */
    public static String[] formatMonth(Locale locale) {
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        return symbols.getShortMonths();
    }

    /**
     * Both bounds are inclusive. A null periodStart sorts below every date, so it sets no lower
     * limit for a non-null date.
     */
    public static boolean dateIsInPeriod(LocalDate periodStart, LocalDate periodEnd, LocalDate date) {
        return afterOrEquals(periodStart, date) && beforeOrEquals(periodEnd, date);
    }

    /**
     * True when date is on or before referenceDate; the reference comes first in the arguments.
     * Nulls follow compareDates, so a null date counts as before any non-null reference.
     */
    public static boolean beforeOrEquals(LocalDate referenceDate, LocalDate date) {
        return compareDates(date, referenceDate) < 1;
    }

    /**
     * True when date is on or after referenceDate; through compareDates, any non-null date passes
     * a null reference.
     */
    public static boolean afterOrEquals(LocalDate referenceDate, LocalDate date) {
        return compareDates(date, referenceDate) > -1;
    }

    /**
     * Returns null both when there are no arguments and when every argument is null, because nulls
     * are dropped before Collections.max.
     */
    public static LocalDate latest(final LocalDate... dates) {
        if (dates.length == 0) {
            return null;
        }

        final List<LocalDate> dateList = convertToDateCollections(dates);

        return dateList.isEmpty() ? null : Collections.max(dateList);
    }

    /**
     * Mirrors latest, but takes the minimum of the non-null dates.
     */
    public static LocalDate earliest(LocalDate... dates) {
        if (dates.length == 0) {
            return null;
        }

        final List<LocalDate> dateList = convertToDateCollections(dates);

        return dateList.isEmpty() ? null : Collections.min(dateList);
    }

    /**
     * Copies the non-null entries, in their original order, into a new mutable list.
     */
    private static List<LocalDate> convertToDateCollections(LocalDate... dates) {
        List<LocalDate> dateList = Lists.newArrayList();
        for (LocalDate date : dates) {
            if (date != null) {
                dateList.add(date);
            }
        }
        return dateList;
    }

    /**
     * A null date passes through as null instead of throwing; theDayAfter does the same.
     */
    public static LocalDate theDayBefore(LocalDate date) {
        return date != null ? date.minusDays(1) : null;
    }

    public static LocalDate theDayAfter(LocalDate date) {
        return date != null ? date.plusDays(1) : null;
    }

    /**
     * Months run from 1 to 12 as in Joda. The instant is resolved in the default time zone before
     * it is turned into a Date.
     */
    public static Date dateAndTime(final int year, final int monthOfYear, final int dayOfMonth,
                                   final int hourOfDay, final int minuteOfHour, final int secondOfMinute, final int millisOfSecond) {
        return new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute, millisOfSecond).toDate();
    }

    public static Date dateAndTime(final int year, final int monthOfYear, final int dayOfMonth,
                                   final int hourOfDay, final int minuteOfHour, final int secondOfMinute) {
        return new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour, secondOfMinute).toDate();
    }

    public static LocalDate date(final int year, final int monthOfYear, final int dayOfMonth) {
        return new LocalDate(year, monthOfYear, dayOfMonth);
    }

    public static String formatDateAndTime(final LocalDate date, final Locale locale) {
        return formatDate(date, locale, DEFAULT_DATE_TIME_FORMAT);
    }

    public static String formatDateAndTime(final Date date, final Locale locale) {
        return formatDate(date, locale, DEFAULT_DATE_TIME_FORMAT);
    }

    /**
     * The LocalDate is placed at midnight in the default zone, so patterns with a time of day,
     * such as DEFAULT_DATE_TIME_FORMAT, print midnight.
     */
    public static String formatDate(final LocalDate date, final Locale locale, final String dateFormat) {
        return date.toDateTimeAtStartOfDay().toString(dateFormat, locale);
    }

    public static String formatDate(final Date date, final Locale locale, final String dateFormat) {
        return new DateTime(date).toString(dateFormat, locale);
    }

    public static LocalDate plusDays(final LocalDate date, final int days) {
        return date.plusDays(days);
    }

    public static LocalDate minusDays(final LocalDate date, final int days) {
        return date.minusDays(days);
    }

    public static LocalDate getFirstDayOfMonth(final LocalDate date) {
        return new LocalDate(date.getYear(), date.getMonthOfYear(), 1);
    }

    /**
     * java.util.Calendar works out the month length, including a 29-day February in a leap year,
     * and the result is converted back to a LocalDate. The default zone is used in both
     * directions.
     */
    public static LocalDate getLastDayOfMonth(final LocalDate date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date.toDate());
        c.set(java.util.Calendar.DAY_OF_MONTH,
                c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new LocalDate(c);
    }

    /**
     * Counts whole days from from to to; the result is negative when to comes before from.
     */
    public static int daysBetween(final LocalDate from, final LocalDate to) {
        final Days days = Days.daysBetween(from, to);
        return days.getDays();
    }

    /**
     * Produces 17 digits of text that sort in the same order as the times they record.
     */
    public static String uniqueTimestamp() {
        return formatDate(TimeUtils.now(), Locale.ENGLISH, "yyyyMMddHHmmssSSS");
    }

    /**
     * Finds the most recent date, today included, by subtracting the target's getDayOrdinal from
     * Joda's weekday number for today and adding 7 when the difference is negative. For example,
     * today at 2 and a target of 5 give -3 + 7 = 4 days back, while equal numbers return today.
     */
    public static LocalDate getLast(final DayOfWeek dayOfWeekToRollBackTo) {
        final LocalDate today = TimeUtils.today();

        int daysToRollback = today.getDayOfWeek() - dayOfWeekToRollBackTo.getDayOrdinal();
        if (daysToRollback < 0) {
            daysToRollback += 7;
        }

        return today.minusDays(daysToRollback);
    }

    public static LocalDate tomorrow() {
        return theDayAfter(TimeUtils.today());
    }

    public static LocalDate yesterday() {
        return theDayBefore(TimeUtils.today());
    }

    /**
     * Copies the lazy identity transform into a new ArrayList, so the caller gets its own mutable
     * list of the iterable's elements.
     */
    public static List<LocalDate> toDatesList(final Iterable<LocalDate> localDates) {
        return Lists.newArrayList(Iterables.transform(localDates, new Function<LocalDate, LocalDate>() {
            public LocalDate apply(final LocalDate localDate) {
                return localDate;
            }
        }));
    }

    /**
     * The year comes from a GregorianCalendar in the default zone and locale, not from TimeUtils.
     */
    public static LocalDate lastDateOfCurrentYear() {
        return new LocalDate(new GregorianCalendar().get(Calendar.YEAR), 12, 31);
    }

    /**
     * This methods tries to parse a locale date, if it fails it returns null, never throwing an Exception
     *
     * @return Date based on value or null if none could be parsed
     */
    public static LocalDate parseToLocaleDateSafely(final String value) {
        // Accepts only epoch milliseconds written as decimal text. A null or non-numeric value
        // makes Long.valueOf throw NumberFormatException, which this method turns into null. The
        // instant is read in the default zone.
        try {
            return new LocalDate(Long.valueOf(value));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * This methods tries to parse a date, if it fails it returns null, never throwing an Exception
     *
     * @return Date based on value or null if none could be parsed
     */
    public static Date parseToDateSafely(final String value) {
        // Uses the same epoch-millisecond parsing as above, but returns a Date that keeps the
        // exact instant.
        try {
            return new Date(Long.valueOf(value));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Represent a date in ANSI format, i.e.: yyyy-MM-dd
     */
    public static String toAnsiFormat(final LocalDate date) {
        // A null date gives empty text instead of an exception.
        if (date == null) {
            return "";
        }

        return date.toString("yyyy-MM-dd");
    }

    /**
     * Represent a date in planner format, i.e.: dd/MMM/yy
     */
    public static String toPlannerFormat(final LocalDate date, final Locale locale) {
        if (date == null) {
            return "";
        }

        // A new SimpleDateFormat is made on each call because its instances cannot be shared
        // between threads; the month text follows the given locale.
        SimpleDateFormat sdf = new SimpleDateFormat(PLANNER_DATE_FORMAT, locale);
        return sdf.format(date.toDate());
    }

    /**
     * Null safe comparison using compareTo on the LocalDate object.
     * Nulls are treated as less than the other operand.
     *
     * @return int comparison value
     */
    public static int compareDates(final LocalDate date1, final LocalDate date2) {
        // Two nulls compare as equal.
        if (date1 == null) {
            return (date2 == null ? 0 : -1);
        }
        if (date2 == null) {
            return 1;
        }
        return date1.compareTo(date2);
    }

    @Nullable
    public static Date toDate(@Nullable final LocalDate localDate) {
        // A non-null date becomes the start of that day in the default zone.
        return localDate == null ? null : localDate.toDate();
    }
}
