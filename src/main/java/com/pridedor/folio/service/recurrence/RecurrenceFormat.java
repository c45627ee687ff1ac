/*
 * Defines the pieces of recurrence text: one method per frequency, a trailing suffix and day
 * naming, plus the i18n keys the implementations look up.
 */
package com.pridedor.folio.service.recurrence;

import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

public interface RecurrenceFormat {

    /**
     * Plain phrases, used when the interval is 1.
     */
    public static final String RECURRENCE_DAILY = "kt.folio.frequency.daily";
    public static final String RECURRENCE_WEEKLY = "kt.folio.frequency.weekly";
    public static final String RECURRENCE_MONTHLY = "kt.folio.frequency.monthly";
    public static final String RECURRENCE_YEARLY = "kt.folio.frequency.yearly";

    /**
     * Phrases that take the interval as their argument.
     */
    public static final String RECURRENCE_DAILY_EVERY = "kt.folio.frequency.daily.every";
    public static final String RECURRENCE_WEEKLY_EVERY = "kt.folio.frequency.weekly.every";
    public static final String RECURRENCE_WEEKLY_TIMES = "kt.folio.frequency.weekly.times";
    public static final String RECURRENCE_MONTHLY_EVERY = "kt.folio.frequency.monthly.every";
    public static final String RECURRENCE_YEARLY_EVERY = "kt.folio.frequency.yearly.every";

    /**
     * Single-occurrence text, which takes the start date.
     */
    public static final String RECURRENCE_ONCE_ON = "kt.folio.frequency.daily.once";
    public static final String RECURRENCE_WEEKLY_ON = "kt.folio.on";
    public static final String RECURRENCE_WEEKLY_WEEKDAYS = "kt.folio.frequency.weekly.weekdays";
    public static final String RECURRENCE_WEEKLY_ALLDAYS = "kt.folio.frequency.weekly.alldays";
    public static final String RECURRENCE_WEEKLY_ALL_BUT = "kt.folio.frequency.weekly.allbut";

    /**
     * Takes the day of the month as its argument.
     */
    public static final String RECURRENCE_MONTHLY_DAY_OF_MONTH = "kt.folio.frequency.dayofmoth";
    /**
     * A prefix completed by a week position from 1 to 5; it is given the weekday name.
     */
    public static final String RECURRENCE_MONTHLY_DAY_OF_WEEK_ = "kt.folio.frequency.monthly.weekday.";

    /**
     * End phrases, in order: from the start date; from start to end date; from the start for a
     * count of occurrences.
     */
    public static final String RECURRENCE_FROM = "kt.folio.frequency.from";
    public static final String RECURRENCE_FROM_TO = "kt.folio.frequency.from.to";
    public static final String RECURRENCE_FROM_FOR = "kt.folio.frequency.from.for";

    /**
     * Weekday name keys, looked up by Joda-Time day number.
     */
    public static final String SUNDAY = "kt.folio.calendar.sunday";
    public static final String MONDAY = "kt.folio.calendar.monday";
    public static final String TUESDAY = "kt.folio.calendar.tuesday";
    public static final String WEDNESDAY = "kt.folio.calendar.wednesday";
    public static final String THURSDAY = "kt.folio.calendar.thursday";
    public static final String FRIDAY = "kt.folio.calendar.friday";
    public static final String SATURDAY = "kt.folio.calendar.saturday";

    /**
     * Each frequency method returns one phrase for the entry, which the caller follows with
     * formatSuffix.
     */
    String formatDailyFrequency(RecurrenceEntry recurrenceEntry);

    String formatWeeklyFrequency(RecurrenceEntry recurrenceEntry);

    String formatMonthlyFrequency(RecurrenceEntry recurrenceEntry);

    String formatYearlyFrequency(RecurrenceEntry recurrenceEntry);

    /**
     * Text appended after the frequency phrase; it may be an empty string.
     */
    String formatSuffix(RecurrenceEntry recurrenceEntry);

    /**
     * Takes a Joda-Time day number, from Monday 1 to Sunday 7.
     */
    String getDayName(int day);

}
