/*
 * Models a date range together with the required hours for each weekday and a list of non-working
 * days. It answers which dates are working days, how many working days and hours fall in the
 * range, and where an effort or a count of working days ends. It also spreads effort over dates
 * and builds planner day schedules. Several derived values are computed on first use and cached in
 * fields: working weekdays, working dates, non-working dates and whether hours are constant. So
 * the hours map and the non-working list must not change after those are first read. forPeriod,
 * mergeWith, usingSchemeHolidays and usingWorkloadScheme hand back another schedule instead of
 * changing this one, though some share this schedule's map or list instances.
 */
package com.pridedor.folio.model.time;

import com.google.common.collect.Maps;
import com.pridedor.core.holiday.api.Holiday;
import com.pridedor.core.holiday.api.SchemeHolidays;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.model.NonWorkingDayPredicate;
import com.pridedor.folio.model.Nwd;
import com.pridedor.folio.model.expense.DayOfWeek;
import com.pridedor.folio.model.member.LoggedTime;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;

import org.joda.time.LocalDate;

import static com.google.common.base.Predicates.not;
import static com.google.common.collect.Iterables.filter;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newTreeMap;
import static com.google.common.collect.Sets.newTreeSet;
import static com.pridedor.core.view.api.DateUtils.getDays;
import static com.pridedor.folio.model.expense.Frequency.DAILY;
import static com.pridedor.folio.service.api.EffortService.SECONDS_PER_HOUR;
import static com.pridedor.folio.util.calendaring.DateUtils.theDayAfter;
import static com.pridedor.folio.util.calendaring.DateUtils.theDayBefore;
import static com.pridedor.folio.util.calendaring.DateUtils.toDatesList;
import static com.pridedor.folio.util.calendaring.ICalendarRecurrence.anICalendarRecurrence;
import static com.pridedor.folio.util.math.MathUtils.divide;
import static com.pridedor.folio.util.math.MathUtils.multiply;
import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.ZERO;
import static java.math.BigDecimal.valueOf;
import static java.math.RoundingMode.HALF_UP;

public class WorkingSchedule implements Serializable {
    private static final long serialVersionUID = 8881889837475937263L;

    private Period period;
    /**
     * Keys follow Joda's LocalDate.getDayOfWeek numbering, because isWorkingDay compares them with
     * it; a missing key or a zero value means the weekday is not worked. The sorted map keeps
     * getWorkingWeekDays in ascending ordinal order.
     */
    private SortedMap<Integer, BigDecimal> workingHoursPerDay = newTreeMap(); // 1-7 - Working hours per day of week
    /**
     * Cache of the period's working dates, filled by getWorkingDays; null means not computed yet.
     */
    private List<LocalDate> workingDays = null;
    private List<Nwd> nonWorkingDays = newArrayList();
    /**
     * Cache of the dates in nonWorkingDays, null until getNonWorkingDates first runs; it is never
     * reset, so later edits to nonWorkingDays are not seen here.
     */
    private List<LocalDate> nonWorkingDates = null;
    /**
     * Holds the result of getConstantHoursPerDay once computed; null means not computed yet.
     */
    private Maybe<BigDecimal> constantHoursPerDay;
    /**
     * Cache of the weekdays with hours above zero; an empty list is taken to mean not filled yet.
     */
    private List<Integer> workingWeekDays = newArrayList();

    /**
     * Used by forPeriod and mergeWith, which set the fields directly; every cache starts unset, so
     * the copy recomputes them for its own data.
     */
    private WorkingSchedule() {
    }

    /**
     * Every listed weekday gets the same hours, and a duplicated weekday collapses to one entry.
     * The non-working list is kept by reference, not copied.
     */
    public WorkingSchedule(LocalDate from, LocalDate to, List<Integer> workingWeekDays, List<Nwd> nonWorkingDays, BigDecimal hoursPerDay) {
        this.period = new Period(from, to);
        this.nonWorkingDays = nonWorkingDays;
        for (Integer workingWeekDay : workingWeekDays) {
            this.workingHoursPerDay.put(workingWeekDay, hoursPerDay);
        }
    }

    /**
     * The hours are copied into this schedule's own sorted map, so later changes to the caller's
     * map do not reach it; the non-working list is shared.
     */
    public WorkingSchedule(LocalDate from, LocalDate to, Map<Integer, BigDecimal> workingHoursPerDay, List<Nwd> nonWorkingDays) {
        this.period = new Period(from, to);
        this.nonWorkingDays = nonWorkingDays;
        this.workingHoursPerDay.putAll(workingHoursPerDay);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 7.1 becomes a long fraction rather
     * than exactly 7.1; a null Double fails on unboxing.
     */
    public WorkingSchedule(LocalDate from, LocalDate to, List<Integer> workingWeekDays, List<Nwd> nonWorkingDays, Double hoursPerDay) {
        this(from, to, workingWeekDays, nonWorkingDays, new BigDecimal(hoursPerDay));
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * An absent weekday yields ZERO rather than null, so callers can multiply the result without a
     * check.
     */
    public BigDecimal getHoursPerDay(int dayOfWeekOrdinal) {
        return this.workingHoursPerDay.containsKey(dayOfWeekOrdinal) ? this.workingHoursPerDay.get(dayOfWeekOrdinal) : ZERO;
    }

    public BigDecimal getHoursPerDay(DayOfWeek dayOfWeek) {
        return getHoursPerDay(dayOfWeek.getDayOrdinal());
    }

    /**
     * A read-only view, so later changes to the map still show through it.
     */
    public Map<Integer, BigDecimal> getWorkingHoursPerDay() {
        return Collections.unmodifiableMap(this.workingHoursPerDay);
    }

    /**
     * On the first call it fills the cached list from the sorted map in ascending order. If no
     * weekday has positive hours, the list stays empty and is rebuilt on each call. The live
     * cached list is returned, so a caller that modifies it changes this schedule's answers.
     */
    public List<Integer> getWorkingWeekDays() {
        if (!workingWeekDays.isEmpty()) {
            return workingWeekDays;
        }

        workingHoursPerDay.forEach((dayOfWeek, requiredHours) -> {
            if (requiredHours.compareTo(ZERO) > 0) {
                workingWeekDays.add(dayOfWeek);
            }
        });

        return workingWeekDays;
    }

    public boolean isWorkingWeekDay(DayOfWeek dayOfWeek) {
        return isWorkingWeekDay(dayOfWeek.getDayOrdinal());
    }

    public boolean isWorkingWeekDay(int dayOfWeekOrdinal) {
        return this.workingHoursPerDay.containsKey(dayOfWeekOrdinal) && this.workingHoursPerDay.get(dayOfWeekOrdinal).compareTo(ZERO) > 0;
    }

    public List<Nwd> getNonWorkingDays() {
        return this.nonWorkingDays;
    }

    /**
     * When the time frames match, this same instance comes back. Otherwise the new schedule shares
     * this hours map and non-working list but starts with empty caches, so its working days are
     * computed for the new range.
     */
    public WorkingSchedule forPeriod(Period period) {
        if (period.isSameTimeFrameAs(this.period)) {
            return this;
        }
        WorkingSchedule workingScheduleForPeriod = new WorkingSchedule();
        workingScheduleForPeriod.period = period.copy();
        workingScheduleForPeriod.workingHoursPerDay = this.workingHoursPerDay;
        workingScheduleForPeriod.nonWorkingDays = this.nonWorkingDays;
        return workingScheduleForPeriod;
    }

    /**
     * The other schedule must be non-null, because its period is read first. Hours per weekday
     * take the larger of the two values, and non-working days are united.
     */
    public WorkingSchedule mergeWith(WorkingSchedule otherWorkingSchedule) {
        WorkingSchedule mergedWorkingSchedule = new WorkingSchedule();
        mergedWorkingSchedule.period = this.period.join(otherWorkingSchedule.period);
        mergedWorkingSchedule.workingHoursPerDay = mergedWorkingWeekDays(otherWorkingSchedule);
        mergedWorkingSchedule.nonWorkingDays = mergedNonWorkingDays(otherWorkingSchedule);
        return mergedWorkingSchedule;
    }

    public LocalDate getEndDateForEffort(LocalDate start, Long effortInSeconds) {
        return computeEndDate(start, effortInSeconds);
    }

    private List<Nwd> mergedNonWorkingDays(WorkingSchedule otherWorkingSchedule) {
        if (otherWorkingSchedule == null) {
            return newArrayList(this.nonWorkingDays);
        }

        // The TreeSet orders by Nwd's natural ordering and drops entries that compare as equal, so
        // an entry present in both lists is kept once.
        SortedSet<Nwd> mergedNonWorkingDays = newTreeSet(this.nonWorkingDays);
        mergedNonWorkingDays.addAll(otherWorkingSchedule.nonWorkingDays);
        return newArrayList(mergedNonWorkingDays);
    }

    private SortedMap<Integer, BigDecimal> mergedWorkingWeekDays(WorkingSchedule otherWorkingSchedule) {
        // Starts from a copy so this schedule's map is not altered. For a weekday that both
        // schedules have, the larger value wins: Monday 8 here and 6 in the other gives 8.
        SortedMap<Integer, BigDecimal> mergedWorkingWeekDays = newTreeMap(this.workingHoursPerDay);
        otherWorkingSchedule.getWorkingHoursPerDay().forEach((dayOrdinal, workingHours) -> {
            mergedWorkingWeekDays.put(dayOrdinal, MathUtils.max(mergedWorkingWeekDays.get(dayOrdinal), workingHours));
        });
        return mergedWorkingWeekDays;
    }

    public boolean isWorkingDay(LocalDate localDate) {
        int dayOfWeek = localDate.getDayOfWeek();
        // The weekday test comes first; the date list is only consulted for weekdays that are
        // worked.
        if (!getWorkingWeekDays().contains(dayOfWeek)) {
            return false;
        }
        return !getNonWorkingDates().contains(localDate);
    }

    /**
     * Only the non-working list is checked, so a listed date counts as a holiday even if it falls
     * on a weekday with no hours.
     */
    public boolean isHoliday(LocalDate localDate) {
        return getNonWorkingDates().contains(localDate);
    }

    private List<LocalDate> getNonWorkingDates() {
        if (nonWorkingDates == null) {
            nonWorkingDates = Nwd.datesFrom(nonWorkingDays);
        }
        return nonWorkingDates;
    }

    public int getNumberOfWorkingDays() {
        return getWorkingDays().size();
    }

    public List<LocalDate> getWorkingDays() {
        if (workingDays == null) {
            // Computed once over the whole period and then reused on every later call.
            workingDays = computeWorkingDays(period.start(), period.end(), workingHoursPerDay, nonWorkingDays);
        }
        return workingDays;
    }

    public LocalDate getLastWorkingDay() {
        // Returns null when the period holds no working date.
        return getWorkingDays().isEmpty() ? null : getWorkingDays().get(getNumberOfWorkingDays() - 1);
    }

    /**
     * Starts the day before so the first loop step lands on start itself. Consumes whole days: 10h
     * of effort on 8h days ends on the second working day. With no working weekday, positive effort
     * returns start.
     */
    private LocalDate computeEndDate(LocalDate start, Long effortInSeconds) {
        // Without this guard, the inner search for a working day would never end. When the effort
        // is zero or negative, the loop is skipped and the day before start is returned.
        if (effortInSeconds > 0 && getWorkingWeekDays().isEmpty()) {
            return start;
        }
        LocalDate endDate = theDayBefore(start);
        while (effortInSeconds > 0) {
            endDate = theDayAfter(endDate);
            while (!(isWorkingDay(endDate))) {
                endDate = theDayAfter(endDate);
            }
            // longValue drops any fraction of a second. With 7.5 h in a day, 27000 seconds are
            // subtracted.
            long secondsPerDay = getHoursPerDay(endDate.getDayOfWeek()).multiply(SECONDS_PER_HOUR).longValue();
            effortInSeconds -= secondsPerDay;
        }
        return endDate;
    }

    @Deprecated
    private List<LocalDate> computeWorkingDays(LocalDate start, LocalDate end, SortedMap<Integer, BigDecimal> workingWeekdays, List<Nwd> nonWorkingDays) {
        List<Integer> nonZeroHoursWeekDays = nonZeroHours(workingWeekdays);
        if (nonZeroHoursWeekDays.isEmpty()) {
            return newArrayList();
        }
        final Iterator<LocalDate> occurrences = anICalendarRecurrence(DAILY, start)
        .on(DayOfWeek.toICalAbbreviationsFromOrdinal(nonZeroHoursWeekDays))
        .endingOn(end).getOccurrences();
        return toDatesList(newArrayList(filter(newArrayList(occurrences), not(NonWorkingDayPredicate.isDateIn(nonWorkingDays)))));
    }

    /**
     * Applies the same positive-hours filter as getWorkingWeekDays, but without touching its
     * cache.
     */
    private List<Integer> nonZeroHours(SortedMap<Integer, BigDecimal> workingWeekdays) {
        List<Integer> nonZeroHoursWeekDays = newArrayList();
        workingWeekdays.forEach((dayOfWeek, requiredHours) -> {
            if (requiredHours.compareTo(ZERO) > 0) {
                nonZeroHoursWeekDays.add(dayOfWeek);
            }
        });
        return nonZeroHoursWeekDays;
    }

    public BigDecimal countWorkingHours() {
        Maybe<BigDecimal> constantHoursPerDay = getConstantHoursPerDay();
        // With equal hours on every working weekday, the working-day count times those hours gives
        // the total: Monday to Friday at 8 h over two full weeks gives 10 × 8 = 80.
        if (constantHoursPerDay.isDefined()) {
            return countWorkingDays().multiply(constantHoursPerDay.get());
        }

        int[] workingDayCountPerDayOfWeek = countWorkingDaysPerDayOfWeek();

        BigDecimal totalWorkingHoursInSchedule = ZERO;
        for (int i = 0; i < workingDayCountPerDayOfWeek.length; i++) {
            // Array index i stands for weekday ordinal i + 1. A count pushed to zero or below by
            // non-working days adds nothing.
            if (isWorkingWeekDay(i + 1) && workingDayCountPerDayOfWeek[i] > 0) {
                totalWorkingHoursInSchedule = totalWorkingHoursInSchedule.add(
                        getHoursPerDay(i + 1).multiply(valueOf(workingDayCountPerDayOfWeek[i]))
                );
            }
        }

        return totalWorkingHoursInSchedule;
    }

    public WorkingHoursPerDate getWorkingHoursPerDate() {
        WorkingHoursPerDate workingHoursPerDate = new WorkingHoursPerDate();
        List<LocalDate> days = getPeriod().days();
        for (LocalDate day : days) {
            // Non-working dates get no entry at all rather than an entry of zero.
            if (isWorkingDay(day)) {
                workingHoursPerDate.setWorkedHours(day, getHoursPerDay(day.getDayOfWeek()));
            }
        }
        return workingHoursPerDate;
    }

    public WorkingHoursPerDate getWeightedWorkingHoursPerDate(BigDecimal regularEffort, BigDecimal overtimeEffort) {
        WorkingHoursPerDate weightedWorkingHoursPerDate = new WorkingHoursPerDate();
        WorkingHoursPerDate normalWorkingHoursPerDate = getWorkingHoursPerDate();
        BigDecimal totalRegularHours = normalWorkingHoursPerDate.getTotalRegularHours();
        // With no regular hours in the period, both efforts are spread evenly over every calendar
        // day. The division sits inside the loop, so an empty period never divides by zero.
        if (totalRegularHours.compareTo(ZERO) == 0) {
            List<LocalDate> periodDays = getPeriod().days();
            for (LocalDate date : periodDays) {
                BigDecimal dailyRegularHours = divide(regularEffort, valueOf(periodDays.size()), 20);
                BigDecimal dailyOvertimeHours = divide(overtimeEffort, valueOf(periodDays.size()), 20);
                weightedWorkingHoursPerDate.setWorkedHours(date, new LoggedTime(dailyRegularHours, dailyOvertimeHours));
            }
        } else {
            // Regular effort is split in proportion to each date's share of regular hours, and
            // overtime is split evenly. With working days of 8, 8 and 4 h (total 20), regular
            // effort 10 gives 4, 4 and 2, and overtime 3 gives 1 each.
            for (LocalDate date : normalWorkingHoursPerDate.days()) {
                BigDecimal weightedRegularHours = multiply(regularEffort, divide(normalWorkingHoursPerDate.getRegularHoursOn(date), totalRegularHours, 20), 15);
                BigDecimal evenlyDistributedOvertimeHours = divide(overtimeEffort, valueOf(normalWorkingHoursPerDate.days().size()), 15);
                weightedWorkingHoursPerDate.setWorkedHours(date, new LoggedTime(weightedRegularHours, evenlyDistributedOvertimeHours));
            }
        }
        return weightedWorkingHoursPerDate;
    }

    private int[] countWorkingDaysPerDayOfWeek() {
        int[] workingDaysPerDayOfWeek = {0, 0, 0, 0, 0, 0, 0};
        if (!period.isValid()) {
            return workingDaysPerDayOfWeek;
        }

        int startDay = period.getStartDay();
        // Whole weeks first give each working weekday one day per week. The loop below then adds
        // the remaining days, starting from the start weekday.
        int weeksBetweenDates = period.weeksBetween();
        for (Integer workingWeekDay : getWorkingWeekDays()) {
            workingDaysPerDayOfWeek[workingWeekDay - 1] = weeksBetweenDates;
        }

        // iterate until passing the totalWeek days to add the exact amount of working days
        for (int i = 0; i < period.daysBetween() - weeksBetweenDates * 7; i++) {
            // Wraps the running weekday back into 1..7; 7 is special-cased because 7 % 7 is 0.
            // With startDay 5, i = 2 gives 7 and i = 3 gives 8 % 7 = 1.
            Integer dayOfWeekOrdinal = startDay + i == 7 ? 7 : (startDay + i) % 7;
            if (isWorkingWeekDay(dayOfWeekOrdinal)) {
                workingDaysPerDayOfWeek[dayOfWeekOrdinal - 1]++;
            }
        }

        // subtract non-working days
        for (Nwd nwd : nonWorkingDays) {
            if (period.contains(nwd.getDate())) {
                int nonWorkingDayOfWeek = nwd.getDate().getDayOfWeek();
                // The decrement is applied whatever the weekday, so a non-working date on an
                // unworked weekday drives that count below zero.
                workingDaysPerDayOfWeek[nonWorkingDayOfWeek - 1]--;
            }
        }

        return workingDaysPerDayOfWeek;
    }

    private Maybe<BigDecimal> getConstantHoursPerDay() {
        if (this.constantHoursPerDay != null) {
            return this.constantHoursPerDay;
        }
        BigDecimal constantHoursPerDay = null;
        // The first working weekday's hours become the candidate, and any differing value stores
        // none. Hours 8, 8, 8, 8, 8 give 8; hours 8, 8, 8, 8, 4 give none. The result is cached in
        // the field.
        for (Integer dayOfWeekOrdinal : getWorkingWeekDays()) {
            if (constantHoursPerDay == null) {
                constantHoursPerDay = workingHoursPerDay.get(dayOfWeekOrdinal);
            } else if (constantHoursPerDay.compareTo(workingHoursPerDay.get(dayOfWeekOrdinal)) != 0) {
                this.constantHoursPerDay = Option.none(BigDecimal.class);
            }
        }

        if (this.constantHoursPerDay == null) {
            this.constantHoursPerDay = Option.option(constantHoursPerDay);
        }

        return this.constantHoursPerDay;
    }

    public BigDecimal countWorkingDays() {
        if (!period.isValid()) {
            return ZERO;
        }

        int startDateDay = period.getStartDay();
        int weeksBetweenDates = period.weeksBetween();
        // daysPerWeek is a whole count, so lastDayWeight returns ONE. For 5 weekdays, 5 − floor(5)
        // = 0, which maps to ONE, so each remaining working day adds one.
        BigDecimal daysPerWeek = valueOf(getWorkingWeekDays().size());
        BigDecimal days = valueOf(weeksBetweenDates).multiply(daysPerWeek);
        int lastDay = (int) Math.ceil(daysPerWeek.doubleValue());
        BigDecimal lastDayWeight = lastDayWeight(daysPerWeek);

        for (int i = 0; i < period.daysBetween() - weeksBetweenDates * 7; i++) {
            // The sum can reach 13; reducing it mod 7 maps 8..13 to 1..6. The second test handles
            // Sunday (7), because 7 % 7 is 0 and ordinal 0 is never a key.
            if (isWorkingWeekDay((startDateDay + i) % 7)
                    || startDateDay + i == 7 && isWorkingWeekDay(7)) {
                days = (startDateDay + i) == lastDay ? days.add(lastDayWeight) : days.add(ONE);
            }
        }

        for (Nwd nwd : nonWorkingDays) {
            // Only non-working dates inside the period that fall on worked weekdays are
            // subtracted; the result is floored at zero below.
            if (period.contains(nwd.getDate())) {
                int nwdDay = nwd.getDate().getDayOfWeek();
                if (isWorkingWeekDay(nwdDay)) {
                    days = nwdDay == lastDay ? days.subtract(lastDayWeight) : days.subtract(ONE);
                }
            }
        }

        return ZERO.max(days);
    }

    private BigDecimal lastDayWeight(BigDecimal daysPerWeek) {
        BigDecimal weight = daysPerWeek.subtract(new BigDecimal(Math.floor(daysPerWeek.doubleValue())));
        return weight.compareTo(ZERO) == 0 ? ONE : weight;
    }

    /**
     * The scheme's holidays replace this schedule's non-working days rather than adding to them.
     * Each holiday is tagged with the scheme id, and a null scheme returns this same instance.
     */
    public WorkingSchedule usingSchemeHolidays(SchemeHolidays schemeHolidays) {
        if (schemeHolidays == null) {
            return this;
        }

        List<Nwd> nonWorkingDays = newArrayList();
        for (Date date : schemeHolidays.getHolidayMap().keySet()) {
            Nwd holiday = Nwd.asNonWorkingDay(date);
            holiday.setHolidaySchemeId(schemeHolidays.getSchemeId());
            nonWorkingDays.add(holiday);
        }

        return new WorkingSchedule(period.start(), period.end(), this.workingHoursPerDay, nonWorkingDays);
    }

    public WorkingSchedule usingWorkloadScheme(WorkloadScheme workloadScheme) {
        if (workloadScheme == null) {
            return this;
        }

        final Map<Integer, BigDecimal> workingHoursPerDay = Maps.newHashMap();
        final Map<Integer, WorkloadScheme.WorkloadSchemeDay> dayWorkload = workloadScheme.getDays();
        for (Map.Entry<Integer, WorkloadScheme.WorkloadSchemeDay> entry : dayWorkload.entrySet()) {
            Integer dayOfWeekOrdinal = entry.getKey();
            WorkloadScheme.WorkloadSchemeDay workloadSchemeDay = entry.getValue();

            // Days with zero or negative seconds are left out, so they count as unworked. 27000
            // seconds become 7.5000000000 h at scale 10.
            if (workloadSchemeDay.getRequiredSeconds() > 0) {
                workingHoursPerDay.put(dayOfWeekOrdinal, valueOf(workloadSchemeDay.getRequiredSeconds()).divide(SECONDS_PER_HOUR, 10, HALF_UP));
            }
        }

        // The new schedule shares this schedule's non-working list instance.
        return new WorkingSchedule(this.period.start(), this.period.end(), workingHoursPerDay, this.nonWorkingDays);
    }

    public Double getAverageHoursPerDay() {
        // Sums every map value and divides by the number of working weekdays, rounded to 2 places;
        // entries with zero hours add nothing to the sum.
        return MathUtils.average(MathUtils.sumOf(workingHoursPerDay.values()), getWorkingWeekDays().size(), 2).doubleValue();
    }

    /**
     * Holiday entries carry placeholder ids -1 and a floating type; required seconds keep the
     * fraction of an hour, so 7.5 h becomes 27000 s.
     */
    public List<DaySchedule> getPlannerDailySchedule(Period period) {
        List<DaySchedule> dailySchedule = newArrayList();
        if (!period.isValid()) {
            return dailySchedule;
        }

        // Dates come from the given period, but working status and hours come from this schedule's
        // weekdays and non-working list. A holiday always gets zero required seconds.
        List<LocalDate> days = getDays(period.toPlannerTimeFrame());
        for (LocalDate day : days) {
            boolean isHoliday = isHoliday(day);
            boolean isWorkingDay = !isHoliday && isWorkingDay(day);
            long requiredSeconds = isWorkingDay ? getHoursPerDay(day.getDayOfWeek()).multiply(SECONDS_PER_HOUR).longValue() : 0;
            dailySchedule.add(new DaySchedule(day, isHoliday ? new HolidayImpl(-1, -1, null, null, 1, Holiday.Type.floating, day.toDate()) : null, requiredSeconds));
        }

        return dailySchedule;
    }

    public LocalDate findFirstWorkingDayStartingOn(LocalDate date) {
        // There must be at least one working weekday, otherwise this search does not end.
        while (!isWorkingDay(date)) {
            date = date.plusDays(1);
        }
        return date;
    }

    public LocalDate findEndDate(LocalDate startingDate, int numberOfWorkingDays) {
        if (countWorkingDays().intValue() == 0) {
            // No working days in the schedule, so no end date can be found.
            // Just return the starting date.
            return startingDate;
        }

        // The first working day on or after the start is not counted itself. With Monday to Friday
        // working, starting on a Friday with 1 day skips the weekend and returns Monday, and 0
        // days returns the Friday.
        startingDate = findFirstWorkingDayStartingOn(startingDate);

        LocalDate endDate = startingDate;
        int remainingWorkingDays = numberOfWorkingDays;
        while (remainingWorkingDays > 0) {
            endDate = endDate.plusDays(1);
            if (isWorkingDay(endDate)) {
                remainingWorkingDays--;
            }
        }
        return endDate;
    }
}
