/*
 * Models an inclusive date range, start through end, with an optional list of non-working days,
 * and provides the calendar arithmetic built on it. Validity means both ends are set and end is
 * not before start; most queries return false, -1 or INVALID_PERIOD when that fails. Splitting
 * methods cut the range into fixed-size chunks, weeks, months, quarters, calendar years or fiscal
 * years, and clip the pieces to the range through intersect or endingOn. The copying helpers
 * (copy, startingOn, endingOn, intersect, join) pass along this period's nwds list reference
 * rather than a new list. changeStartDateTo and changeEndDateTo mutate the instance in place.
 */
package com.pridedor.folio.model.time;

import com.google.common.collect.Lists;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.folio.model.Nwd;
import com.pridedor.folio.util.calendaring.DateUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;

public class Period implements Serializable {
    
    private static final long serialVersionUID = 343418583080987227L;

    public static final int DAY = 1;
    public static final int WEEK = 7;
    public static final int TWO_WEEKS = 14;
    public static final int FOUR_WEEKS = 28;

    /**
     * Its end is before its start, so isValid is false. intersect returns it when either input is
     * invalid.
     */
    public static final Period INVALID_PERIOD = new Period(new LocalDate(2000, 1, 1), new LocalDate(1999, 1, 1));

    private LocalDate start;
    private LocalDate end;
    
    /**
     * equals compares this list without regard to order, and hashCode sums the ids in it.
     */
    private List<Nwd> nwds = Lists.newArrayList();

    public Period(LocalDate start, LocalDate end) {
        this.start = start;
        this.end = end;
    }

    public Period(Pair<LocalDate, LocalDate> datePair) {
        this(datePair.getLeft(), datePair.getRight());
    }

    public Period(LocalDate start, LocalDate end, List<Nwd> nwds) {
        this(start, end);
        this.nwds = nwds;
    }

    public static Period fromPlannerTimeFrame(Pair<LocalDate, LocalDate> datePair) {
        // The right value of a planner pair is one day past the last day, so it is moved back by
        // one here. toPlannerTimeFrame adds the day back.
        return new Period(datePair.getLeft(), DateUtils.minusDays(datePair.getRight(), 1));
    }

    public static Period fromDateRange(LocalDateRange dateRange) {
        return new Period(dateRange.getStartInclusive(), dateRange.getEndInclusive());
    }

    public static Period emptyPeriod() {
        return new Period((LocalDate) null, null);
    }

    public boolean isEmpty() {
        return start == null && end == null;
    }

    public Period copy() {
        // Passes the same nwds list, so the copy and the original share non-working days.
        return new Period(start(), end(), nwds);
    }

    public static Period monthOf(LocalDate date) {
        return new Period(DateUtils.getFirstDayOfMonth(date), DateUtils.getLastDayOfMonth(date));
    }

    /**
     * Returns the week which contains the specified day
     * 
     * @param date
     *            A day which will be in the returned period
     * @param useISO8601
     *            Equals true for ISO 8601 standard (Monday - Sunday), equals
     *            false for Sunday - Saturday.
     * @return Period of the week which contains the specified day
     */
    public static Period weekOf(LocalDate date, boolean useISO8601) {
        // Joda numbers weekdays Monday 1 to Sunday 7. For a Sunday-based week, a Wednesday (3)
        // gives date-3 (Sunday) to date+3 (Saturday). A Sunday gives itself to the next Saturday.
        int dayOfWeek = date.dayOfWeek().get();
        if (!useISO8601) {
            if (dayOfWeek == DateTimeConstants.SUNDAY) {
                return new Period(date, date.plusDays(6));
            }
            return new Period(date.minusDays(dayOfWeek), date.plusDays(6 - dayOfWeek));
        } else {
            // ISO: a Wednesday gives date-2 (Monday) to date+4 (Sunday).
            return new Period(date.minusDays(dayOfWeek - 1), date.plusDays(7 - dayOfWeek));
        }
    }
    
    /**
     * Returns the week which contains the specified day
     * 
     * @param date
     *            A day which will be in the returned period
     * @param useISO8601
     *            Equals true for ISO 8601 standard (Monday - Sunday), equals
     *            false for Sunday - Saturday.
     * @param nwds
     *            the non-working days of the returned period
     * @return Period of the week which contains the specified day
     */
    public static Period weekOf(LocalDate date, boolean useISO8601, List<Nwd> nwds) {
        int dayOfWeek = date.dayOfWeek().get();
        if (!useISO8601) {
            if (dayOfWeek == DateTimeConstants.SUNDAY) {
                return new Period(date, date.plusDays(6), nwds);
            }
            return new Period(date.minusDays(dayOfWeek), date.plusDays(6 - dayOfWeek), nwds);
        } else {
            return new Period(date.minusDays(dayOfWeek - 1), date.plusDays(7 - dayOfWeek), nwds);
        }
    }


    public void changeStartDateTo(LocalDate newStart) {
        this.start = newStart;
    }

    public void changeEndDateTo(LocalDate newEdnDate) {
        this.end = newEdnDate;
    }

    public Period endingOn(LocalDate date) {
        Period periodEndingOnDate = copy();
        periodEndingOnDate.changeEndDateTo(date);
        return periodEndingOnDate;
    }

    public Period startingOn(LocalDate date) {
        Period periodStartingOnDate = copy();
        periodStartingOnDate.changeStartDateTo(date);
        return periodStartingOnDate;
    }

    public int weeksBetween() {
        // Adding a day makes end inclusive: Jan 1 to Jan 7 gives 1 week. An invalid period gives
        // -1.
        return isValid() ? Weeks.weeksBetween(start, end.plusDays(1)).getWeeks() : -1;
    }
    
    public int daysBetween() {
        // Jan 1 to Jan 1 gives 1 day, not 0.
        return isValid() ? Days.daysBetween(start, end.plusDays(1)).getDays() : -1;
    }

    public boolean isValid() {
        return end != null && start != null && DateUtils.afterOrEquals(start, end);
    }

    public boolean isSingleDay() {
        return isValid() && end.compareTo(start) == 0;
    }

    public boolean contains(Period period) {
        return period.isValid() && contains(period.start()) && contains(period.end());
    }

    public boolean contains(LocalDate date) {
        return date != null && isValid() && DateUtils.afterOrEquals(start, date) && DateUtils.beforeOrEquals(end, date);
    }

    public boolean between(LocalDate date) {
        return date != null && isValid() && date.isAfter(start) && date.isBefore(end);
    }

    public LocalDate start() {
        return start;
    }

    public LocalDate end() {
        return end;
    }
    
    public LocalDateRange dateRange() {
        return LocalDateRange.withEndInclusive(start, end);
    }

    public Pair<LocalDate, LocalDate> datePair(){
        return Pair.of(start, end);
    }
    
    public Pair<LocalDate, LocalDate> toPlannerTimeFrame() {
        return Pair.of(start, DateUtils.plusDays(end, 1));
    }

    public int getStartDay() {
        return start != null ? start.getDayOfWeek() : -1;
    }

    public boolean startsBefore(Period period) {
        return startsBefore(period.start());
    }

    public boolean startsBefore(LocalDate date) {
        return isValid() && start().isBefore(date);
    }

    public boolean endsBefore(LocalDate date) {
        return isValid() && end().isBefore(date);
    }

    public boolean endsAfter(LocalDate date) {
        return date != null && isValid() && end().isAfter(date);
    }

    public boolean endsAfter(Period period) {
        return isValid() && end().isAfter(period.end());
    }

    public boolean startsAfter(LocalDate date) {
        return isValid() && start().isAfter(date);
    }

    public boolean startsOn(LocalDate date) {
        return isValid() && start().compareTo(date) == 0;
    }

    public boolean endsOn(LocalDate date) {
        return isValid() && end().compareTo(date) == 0;
    }


    public Period intersect(Period period) {
        if (!isValid() || !period.isValid()) {
            return INVALID_PERIOD;
        } else {
            // Takes the later start and the earlier end. Disjoint inputs, such as Jan 1-5 with Jan
            // 10-12, yield Jan 10 to Jan 5, which is invalid, so callers check isValid.
            LocalDate intersectionStart = startsAfter(period.start()) ? start() : period.start();
            LocalDate intersectionEnd = endsBefore(period.end()) ? end() : period.end();
            return new Period(intersectionStart, intersectionEnd, nwds);
        }
    }

    public Period join(Period period) {
        // An invalid side is ignored, and the other one is returned as is. Otherwise the result is
        // the earliest start to the latest end, even across a gap.
        if (!isValid())
            return period;
        if (!period.isValid())
            return this;

        LocalDate newStart = startsAfter(period.start()) ? period.start() : start();
        LocalDate newEnd = endsBefore(period.end()) ? period.end() : end();

        return new Period(newStart, newEnd, nwds);
    }

    public List<Period> getPeriods(int daysPerPeriod) {
        List<Period> weeks = Lists.newArrayList();
        if (isValid()) {
            int daysCount = 1;
            LocalDate date = start();
            LocalDate periodStartDate = start();
            // Counts days until the count reaches daysPerPeriod and then closes a chunk, with the
            // last chunk cut short at end. Example: Jan 1-10 in 7-day chunks gives Jan 1-7 and Jan
            // 8-10.
            while (contains(date)) {
                if (daysCount == daysPerPeriod) {
                    weeks.add(new Period(periodStartDate, date));
                    date = DateUtils.plusDays(date, 1);
                    periodStartDate = date;
                    daysCount = 1;
                } else {
                    if (date.compareTo(end()) == 0) {
                        weeks.add(new Period(periodStartDate, date));
                    }
                    daysCount++;
                    date = DateUtils.plusDays(date, 1);
                }
            }
        }
        return weeks;
    }

    public List<Period> getWeeklyPeriods(boolean useISO8061) {
        List<Period> periods = Lists.newArrayList();
        if (isValid()) {

            Period currentPeriod = weekOf(start(), useISO8061);
            // Clips the first week to start, so a range starting on a Wednesday opens with a
            // partial week.
            currentPeriod.changeStartDateTo(start());
            
            LocalDate sunday;
            
            while (!currentPeriod.contains(end())) {
                periods.add(currentPeriod);
                sunday = DateUtils.plusDays(currentPeriod.end(), 1);
                // The day after the current week's last day starts the next full week. Weeks are
                // added until one contains end, and that week is then clipped to end.
                currentPeriod = weekOf(sunday, useISO8061);
            }
            currentPeriod.changeEndDateTo(end());
            periods.add(currentPeriod);
        }
        return periods;
    }

    public List<Period> getMonthlyPeriods() {

        List<Period> months = Lists.newArrayList();
        if (isValid()) {
            LocalDate date = start();
            LocalDate monthStart = start();
            while (contains(date)) {
                LocalDate monthEnd = DateUtils.getLastDayOfMonth(date);
                // A month closes on its last day. If the range ends mid-month, the partial month
                // is closed at end. Example: Jan 15 to Mar 10 gives Jan 15-31, Feb 1-28/29 and Mar
                // 1-10.
                if (monthEnd.compareTo(date) == 0) {
                    months.add(new Period(monthStart, date));
                    date = DateUtils.plusDays(date, 1);
                    monthStart = date;
                } else {
                    if (date.compareTo(end()) == 0) {
                        months.add(new Period(monthStart, date));
                    }
                    date = DateUtils.plusDays(date, 1);
                }
            }
        }
        return months;
    }

    
    public List<Period> getYearlyPeriods() {
        List<Period> years = Lists.newArrayList();
        if (isValid()) {
            int lastYear = end().getYear();
            int iterator = start().getYear();
            while (lastYear >= iterator) {
                // iterator++ runs after the start date is built, so both dates use the same year.
                // intersect then clips the first and last year to this period.
                Period yearPeriod = new Period(new LocalDate(iterator, 1, 1), new LocalDate(iterator++, 12, 31));
                years.add(intersect(yearPeriod));
            }
        }
        if (!years.isEmpty()) {
            Period lastYear = years.get(years.size() - 1);
            if (lastYear.endsAfter(end())) {
                years.remove(lastYear);
                years.add(lastYear.endingOn(end()));
            }
        }

        return years;
    }

    public List<Period> getYearlyFiscalPeriods(@Nullable LocalDate fiscalYear) {
        if (fiscalYear == null) {
            return getYearlyPeriods();
        }

        List<Period> years = Lists.newArrayList();

        if (isValid()) {
            // Move to the latest fiscal year start on or before the range start.
            LocalDate currentFiscalYear = fiscalYear;
            // These two loops give the latest fiscal-year start on or before start.
            while (currentFiscalYear.isAfter(start)) {
                currentFiscalYear = currentFiscalYear.minusYears(1);
            }
            while (!currentFiscalYear.plusYears(1).isAfter(start)) {
                currentFiscalYear = currentFiscalYear.plusYears(1);
            }
            // Move 'forward' to the first fiscal year start after the range end.
            LocalDate lastFiscalYear = currentFiscalYear;
            // Stops at the first fiscal-year start strictly after end, which bounds the loop
            // below. Example: fiscal start Apr 1 2020 and range Jun 1 2021 to Feb 1 2023 give Jun
            // 1 2021 to Mar 31 2022 and Apr 1 2022 to Feb 1 2023.
            while (lastFiscalYear.isBefore(end) || lastFiscalYear.isEqual(end)) {
                lastFiscalYear = lastFiscalYear.plusYears(1);
            }
            while (currentFiscalYear.isBefore(lastFiscalYear)) {
                // A fiscal year ends the day before the next one starts.
                LocalDate nextFiscalYear = currentFiscalYear.plusYears(1);
                Period yearPeriod = new Period(currentFiscalYear, nextFiscalYear.minusDays(1));
                years.add(intersect(yearPeriod));
                currentFiscalYear = nextFiscalYear;
            }
        }

        return years;
    }

    public List<Period> getQuarterlyPeriods() {
        if (!isValid())
            return Lists.newArrayList();
        List<Period> quarters = Lists.newArrayList();
        Period quarter = quarterOf(start());
        // Each entry is the full calendar quarter returned by quarterOf, stepping to the day after
        // each quarter's end. Only the last entry is cut to end below.
        while (!quarter.start().isAfter(end())) {
            quarters.add(quarter);
            quarter = quarterOf(quarter.end().plusDays(1));
        }

        if (!quarters.isEmpty()) {
            Period lastQuarter = quarters.get(quarters.size() - 1);
            if (lastQuarter.endsAfter(end())) {
                quarters.remove(lastQuarter);
                quarters.add(lastQuarter.endingOn(end()));
            }
        }
        return quarters;
    }

    public static Period quarterOf(LocalDate date) {
        final LocalDate quarterStart = quarterStartOf(date);
        final LocalDate quarterEnd = quarterEndOf(date);
        return new Period(quarterStart, quarterEnd);
    }

    private static LocalDate quarterEndOf(LocalDate date) {
        int monthOfYear = date.getMonthOfYear();
        // Moves the month up to 3, 6, 9 or 12. January gives 1+(11%3)=3, so the end is March 31,
        // and May gives 5+(7%3)=6, so the end is June 30. The second and third quarters end on day
        // 30 and the others on day 31.
        return new LocalDate(date.getYear(), monthOfYear + (12 - monthOfYear) % 3, 30 + (monthOfYear > 3 && monthOfYear < 10 ? 0 : 1));
    }

    public static LocalDate quarterStartOf(LocalDate date) {
        int monthOfYear = date.getMonthOfYear();
        // Moves the month down to 1, 4, 7 or 10. For example, August gives 8-(7%3)=7, so the
        // quarter starts on July 1.
        return new LocalDate(date.getYear(), monthOfYear - (monthOfYear - 1) % 3, 1);
    }

    public boolean isSameTimeFrameAs(Period period) {
        // Compares only the dates, unlike equals, which also compares nwds.
        return period.start().compareTo(start()) == 0 && period.end().compareTo(end()) == 0;
    }

    public List<LocalDate> days() {
        List<LocalDate> days = Lists.newArrayList();
        LocalDate date = start;
        while (!date.isAfter(end)) {
            days.add(date);
            date = date.plusDays(1);
        }
        return days;
    }

    public List<LocalDate> daysReverse() {
        List<LocalDate> days = Lists.newArrayList();
        LocalDate date = end;
        while (!date.isBefore(start)) {
            days.add(date);
            date = date.minusDays(1);
        }
        return days;
    }

    @Override
    public String toString() {
        return "Period{" + "start=" + start + ", end=" + end + '}';
    }

    public List<Period> subtract(List<Period> periodsToSubtract) {
        List<Period> resultingPeriods = Lists.<Period> newArrayList(this);
        for (Period periodToSubtract : periodsToSubtract) {
            // Loops over a copy so that pieces can be removed and added while iterating. Each
            // overlap either trims the front, trims the back, or splits the piece in two. Example:
            // Jan 1-31 minus Jan 10-12 gives Jan 1-9 and Jan 13-31.
            for (Period resultingPeriod : Lists.newArrayList(resultingPeriods)) {
                Period intersection = resultingPeriod.intersect(periodToSubtract);
                if (intersection.isValid()) {
                    resultingPeriods.remove(resultingPeriod);
                    if (intersection.startsOn(resultingPeriod.start)) {
                        resultingPeriod = resultingPeriod.startingOn(DateUtils.plusDays(intersection.end, 1));
                        // A piece that is fully covered becomes invalid after trimming and is
                        // dropped.
                        if (resultingPeriod.isValid()) {
                            resultingPeriods.add(resultingPeriod);
                        }
                    } else if (intersection.endsOn(resultingPeriod.end)) {
                        resultingPeriod = resultingPeriod.endingOn(DateUtils.minusDays(intersection.start, 1));
                        if (resultingPeriod.isValid()) {
                            resultingPeriods.add(resultingPeriod);
                        }
                    } else {
                        resultingPeriods.add(resultingPeriod.endingOn(DateUtils.minusDays(intersection.start, 1)));
                        resultingPeriods.add(resultingPeriod.startingOn(DateUtils.plusDays(intersection.end, 1)));
                    }
                }
            }
        }

        // Split pieces go to the end of the list, so the list is sorted by start to restore date
        // order.
        Collections.sort(resultingPeriods, new Comparator<Period>() {
            @Override
            public int compare(Period period1, Period period2) {
                return period1.start.compareTo(period2.start);
            }
        });

        return resultingPeriods;
    }

    /**
     * Merges this period with the passed one. Both periods must be overlapping or subsequent.
     * 
     * @param periodToMerge
     *            the period to merge with this one
     * @return the merge period
     */
    public Period mergeWith(Period periodToMerge) {
        // isOverlapping is true only when one of the other period's endpoints lies inside this
        // one, so it is checked both ways, and adjacent periods are accepted as well.
        if (!isOverlapping(periodToMerge) && !(periodToMerge != null && isValid() && periodToMerge.isValid()
                && (periodToMerge.isOverlapping(this) || end.plusDays(1).isEqual(periodToMerge.start)
                        || periodToMerge.end.plusDays(1).isEqual(start)))) {
            throw new IllegalArgumentException("Non subsequent or intersection periods cannot be merged.");
        }
        // The copy keeps this period's nwds, and only the dates are widened to cover both periods.
        final Period merged = copy();
        merged.changeStartDateTo(DateUtils.earliest(this.start, periodToMerge.start));
        merged.changeEndDateTo(DateUtils.latest(this.end, periodToMerge.end));
        return merged;

    }

    /**
     * Checks whether two periods are overlapping
     * 
     * @param otherPeriod
     *            the other periods to check
     * @return true if the two periods are overlapping, else false
     */
    public boolean isOverlapping(Period otherPeriod) {
        if (otherPeriod == null || !otherPeriod.isValid()) {
            return false;
        }
        if (DateUtils.afterOrEquals(this.start, otherPeriod.start) && DateUtils.beforeOrEquals(this.end, otherPeriod.start)) {
            return true;
        }
        if (DateUtils.afterOrEquals(this.start, otherPeriod.end) && DateUtils.beforeOrEquals(this.end, otherPeriod.end)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        Period other = (Period) obj;

        // A null start or end never equals another instance; only the same reference passes the
        // check above.
        if (start == null || other.start == null || start.compareTo(other.start) != 0) {
            return false;
        } else if (end == null || other.end == null || end.compareTo(other.end) != 0) {
            return false;
        } else if (this.nwds.size() != other.nwds.size()) {
            return false;
        } else {
            for(Nwd nwd : this.nwds){
                if(other.nwds.indexOf(nwd) < 0){
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int hashCode() {

        int prime = 13;

        int result = 3;
        // The summed nwd ids do not depend on order, so equal periods get equal hashes.
        result = prime * result + (start == null ? 0 : start.hashCode()) + (end == null ? 0 : end.hashCode());

        for(Nwd nwd : this.nwds){
            result += nwd.getId(); 
        }
        return result;
    }

    public Period after(LocalDate date) {
        // Only when start is on or before date is the period moved to start the day after date.
        // Otherwise it is copied unchanged.
        if (DateUtils.beforeOrEquals(date, start()))
            return startingOn(date.plusDays(1));
        else
            return copy();
    }

    public Period until(LocalDate date) {
        if (end == null)
            return copy();
        // Cuts the period to end on date only if it currently ends later.
        if (end().isAfter(date))
            return endingOn(date);
        else
            return copy();
    }

}
