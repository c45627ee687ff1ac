/*
 * Splits a time span into consecutive buckets of equal period and labels them for report headers.
 * The constructor normalizes the period and builds the bucket list once. Subclasses then read the
 * list through getIntervals and call createHeader for one label per bucket, with the bucket
 * holding the current moment flagged.
 */
package com.pridedor.jira.plan.core.reports.core;

import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;
import org.joda.time.Period;

public abstract class IntervalReport {

    private final Interval interval;
    private final Period period;
    private List<Interval> intervals;

    private static final String DATE_FORMAT_yyyy = "yyyy";
    private static final String DATE_FORMAT_MMM_yy = "MMM ''yy";
    private static final String DATE_FORMAT_d_MMM = "d MMM";
    private static final String DATE_FORMAT_d_MMM_yy = "d MMM ''yy";
    private static final String QUARTER_FIRST_LETTER = "Q";

    public IntervalReport(Interval interval, Period period) {
        this.interval = interval;
        // Normalizing turns, for example, 14 days into 2 weeks and 12 months into 1 year, which is
        // what the week check and formatInterval branch on.
        this.period = period.normalizedStandard();
        setupIntervals();
    }

    public IntervalReport(DateTime dateTime, Period period, int numberOfPeriods) {
        // The span ends numberOfPeriods whole periods after dateTime, so 3 one-month periods yield
        // three monthly buckets.
        this(new Interval(dateTime, dateTime.withPeriodAdded(period, numberOfPeriods)), period);
    }

    private void setupIntervals() {
        intervals = Lists.newArrayList();
        Interval periodStartInterval = new Interval(interval.getStart(), interval.getStart().withPeriodAdded(period, 1));

        if(period.getWeeks() != 0) {
            // Weekly buckets move both ends to the Monday of their own ISO week, so the first
            // bucket may start before the requested start.
            periodStartInterval = new Interval(periodStartInterval.getStart().withDayOfWeek(DateTimeConstants.MONDAY), periodStartInterval.getEnd().withDayOfWeek(DateTimeConstants.MONDAY));
        }

        // At least one bucket is always added, and each later bucket starts where the previous one
        // ended. A three-month span cut into months yields three buckets; the fourth would end
        // after the span, so the loop stops and a trailing partial bucket is dropped.
        do {
            intervals.add(periodStartInterval);
            periodStartInterval = new Interval(periodStartInterval.getEnd(), period);
        } while (!periodStartInterval.getEnd().isAfter(interval.getEnd()));
    }

    public List<Interval> getIntervals() {
        return intervals;
    }


    public Period getPeriod() {
        return period;
    }

    protected ReportRowBean<Object, IntervalHeaderEntry> createHeader() {
        List<IntervalHeaderEntry> headers = Lists.newArrayList();
        for(Interval interval : getIntervals()) {
            // contains includes the start and excludes the end, so at most one bucket is marked
            // current.
            headers.add(new IntervalHeaderEntry(formatInterval(interval, getPeriod()), interval.contains(DateTime.now()), interval.getStart().toDate(), interval.getEnd().toDate()));
        }

        return new ReportRowBean<Object, IntervalHeaderEntry>(null, headers);
    }

    protected static String formatInterval(Interval interval, Period period) {
        SimpleDateFormat periodFormat;
        if (period.getYears() >= 1) {
            periodFormat = new SimpleDateFormat(DATE_FORMAT_yyyy);
        } else if (period.getMonths() == 3) {
            // The quarter number comes from the start month: month 7 gives (7 - 1) / 3 + 1 = 3,
            // shown as Q3 followed by the year.
            return QUARTER_FIRST_LETTER + ((interval.getStart().getMonthOfYear() - 1) / 3 + 1) + " " + interval.getStart().getYear();
        } else {
            // months
            if (period.getMonths() > 0) {
                periodFormat = new SimpleDateFormat(DATE_FORMAT_MMM_yy);
            } else {
                // weeks
                if (period.getWeeks() > 0) {
                    SimpleDateFormat weeklyFormat = new SimpleDateFormat(DATE_FORMAT_d_MMM);
                    SimpleDateFormat weeklyFormat_yy = new SimpleDateFormat(DATE_FORMAT_d_MMM_yy);
                    // The end shown is the bucket's exclusive end, which for Monday-aligned weeks
                    // is the following Monday.
                    return weeklyFormat.format(interval.getStart().toDate()) + " - " + weeklyFormat_yy.format(interval.getEnd().toDate());
                } else {
                    // days
                    periodFormat = new SimpleDateFormat(DATE_FORMAT_d_MMM_yy);
                }
            }
        }
        return periodFormat.format(interval.getStart().toDate());
    }
}
