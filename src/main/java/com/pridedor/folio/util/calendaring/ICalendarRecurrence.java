/*
 * Collects recurrence settings through chained setters, then recurrenceRule turns them into an
 * iCalendar RRule and getOccurrences expands that rule into LocalDates, beginning at the start
 * date. The setters only store values, so they may be called in any order. recurrenceRule and
 * getOccurrences read the fields afresh on every call. When a rule ends up with both a count and
 * an end date, recurrenceRule walks the occurrences once and lowers the count to those that fall
 * on or before the end date.
 */
package com.pridedor.folio.util.calendaring;

import com.google.common.collect.Lists;
import com.google.ical.compat.jodatime.LocalDateIteratorFactory;
import com.google.ical.iter.RecurrenceIteratorFactory;
import com.google.ical.util.DTBuilder;
import com.google.ical.values.DateValue;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;
import com.pridedor.folio.model.expense.DayOfWeek;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.MonthlyBy;

import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

/**
 *
 * Simple lightweight wrapper around an iCalendar recurrence rule
 */
public class ICalendarRecurrence {

    private Frequency frequency;
    private LocalDate startDate;
    private LocalDate endDate;

    private String onWeekDays;
    private MonthlyBy monthlyBy;

    /**
     * A value of zero or less adds no COUNT to the rule.
     */
    private int numberOfOccurrences;
    /**
     * A value of zero or less leaves the rule's default interval in place.
     */
    private int interval; // Every...

    /**
     * A null start date is rejected at once, because every occurrence is computed from it.
     */
    private ICalendarRecurrence(final Frequency frequency, final LocalDate startDate) {
        if (startDate == null) {
            throw new IllegalStateException("A start date must be available in order for this recurrence to provide occurrences.");
        }

        this.frequency = frequency;
        this.startDate = startDate;
    }

    public static ICalendarRecurrence anICalendarRecurrence(final Frequency frequency, final LocalDate startDate) {
        return new ICalendarRecurrence(frequency, startDate);
    }

    public ICalendarRecurrence every(int interval) {
        this.interval = interval;
        return this;
    }

    public ICalendarRecurrence times(int numberOfOccurrences) {
        this.numberOfOccurrences = numberOfOccurrences;
        return this;
    }

    public ICalendarRecurrence on(String iCalendarWeekDayAbbreviations) {
        this.onWeekDays = iCalendarWeekDayAbbreviations;
        return this;
    }

    public ICalendarRecurrence by(MonthlyBy monthlyBy) {
        this.monthlyBy = monthlyBy;
        return this;
    }

    public ICalendarRecurrence endingOn(LocalDate endDate) {
        this.endDate = endDate;
        return this;
    }

    public Iterator<LocalDate> getOccurrences() {
        return getOccurrences(recurrenceRule());
    }

    /**
     * Iteration starts at startDate in the default time zone. A rule with neither COUNT nor UNTIL
     * gives an iterator with no end.
     */
    public Iterator<LocalDate> getOccurrences(final RRule rrule) {
        final DateValue iCalStartDate = toICalendarDate(startDate);
        return LocalDateIteratorFactory.createLocalDateIterator(
                RecurrenceIteratorFactory.createRecurrenceIterator(
                        rrule, iCalStartDate, TimeZone.getDefault()
                )
        );
    }

    public RRule recurrenceRule() {
        final RRule iCalendarRecurrence = new RRule();

        iCalendarRecurrence.setFreq(frequency.toICalendarFrequency());

        if (endDate != null) {
            iCalendarRecurrence.setUntil(toICalendarDate(endDate));
        }

        // The weekday abbreviations become BYDAY entries. For a monthly rule by day of week, the
        // block below replaces this list.
        if (StringUtils.isNotBlank(onWeekDays)) {
            iCalendarRecurrence.setByDay(getICalendarWeeklyRecurrenceOn(onWeekDays));
        }

        if (frequency == Frequency.MONTHLY) {
            if (monthlyBy == MonthlyBy.DAY_OF_WEEK) {
                // Sets BYDAY to the start date's weekday at its position in the month. For
                // example, a start on the 15th gives the third such weekday of each month.
                iCalendarRecurrence.setByDay(Lists.newArrayList(getMonthlyWeekday()));
            } else if (monthlyBy == MonthlyBy.DAY_OF_MONTH) {
                // Repeats on the start date's day number in each month.
                iCalendarRecurrence.setByMonthDay(new int[]{startDate.getDayOfMonth()});
            }
        }

        if (numberOfOccurrences > 0) {
            iCalendarRecurrence.setCount(numberOfOccurrences);
        }

        // Comes after the occurrence count, so a one-off always gets COUNT 1 whatever times() was
        // given.
        if (frequency == Frequency.ONCE) {
            iCalendarRecurrence.setCount(1);
        }

        if (interval > 0) {
            iCalendarRecurrence.setInterval(interval);
        }

        // When both COUNT and UNTIL are present, COUNT is replaced by the number of generated
        // dates that fall on or before endDate. If only 4 of 10 dates qualify, COUNT becomes 4.
        if (iCalendarRecurrence.getCount() > 0 && endDate != null) {
            iCalendarRecurrence.setCount(effectiveNumberOfOccurrences(iCalendarRecurrence));
        }

        return iCalendarRecurrence;
    }

    /**
     * Runs the rule it is given, which already carries UNTIL and COUNT, and stops at the first
     * date after endDate.
     */
    private int effectiveNumberOfOccurrences(RRule iCalendarRecurrence) {
        int effectiveNumberOfOccurrences = 0;
        final Iterator<LocalDate> occurrences = getOccurrences(iCalendarRecurrence);

        while (occurrences.hasNext()) {
            final LocalDate occurrence = occurrences.next();
            if (occurrence.isAfter(endDate)) {
                break;
            }

            ++effectiveNumberOfOccurrences;
        }

        return effectiveNumberOfOccurrences;
    }

    private WeekdayNum getMonthlyWeekday() {
        return new WeekdayNum(
                DateUtils.getWeekDayOrdinalInMonth(startDate),
                Weekday.valueOf(toICalendarDate(startDate))
        );
    }

    private List<WeekdayNum> getICalendarWeeklyRecurrenceOn(final String onWeekDays) {
        final List<WeekdayNum> weeklyRecurrenceOn = Lists.newArrayList();
        for (DayOfWeek dayOfWeek : DayOfWeek.dayOfWeekListFrom(onWeekDays)) {
            // An ordinal of 0 means every such weekday rather than a numbered one. The
            // abbreviation must match a Weekday constant name, otherwise valueOf throws
            // IllegalArgumentException.
            weeklyRecurrenceOn.add(new WeekdayNum(
                    0,
                    Weekday.valueOf(dayOfWeek.getICalWeekDayAbbreviation())
            ));
        }
        return weeklyRecurrenceOn;
    }

    /**
     * Builds a date-only value without a time of day; it also converts the end date, whatever the
     * parameter is called.
     */
    private DateValue toICalendarDate(LocalDate startDate) {
        return new DTBuilder(startDate.getYear(), startDate.getMonthOfYear(), startDate.getDayOfMonth()).toDate();
    }
}
