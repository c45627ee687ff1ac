/*
 * Keeps a date-ordered map from each day to its LoggedTime and offers ways to fill, combine, total
 * and reshape it. The setters replace a day's entry; addWorkedHours copies another instance's
 * entries over this one, while merge combines days both instances share. applyRatio, forPeriod,
 * copy and the two withMax methods return new instances and leave this one unchanged, though the
 * LoggedTime objects themselves may be shared between instances. The totals and the per-day
 * getters read regular hours and overtime straight from the stored LoggedTime values.
 */
package com.pridedor.folio.model.time;

import com.google.common.collect.Maps;
import com.pridedor.folio.model.member.LoggedTime;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Set;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class WorkingHoursPerDate {

    /**
     * A TreeMap keeps the keys in ascending date order, which withMaxRegularHours relies on to use
     * up its budget day by day.
     */
    private SortedMap<LocalDate, LoggedTime> workingHoursPerDate;

    public WorkingHoursPerDate() {
        workingHoursPerDate = Maps.newTreeMap();
    }

    public void setWorkedHours(LocalDate date, BigDecimal regularHours) {
        // Overtime is stored as null here, so getTotalOvertimeHours skips this day rather than
        // adding zero.
        setWorkedHours(date, regularHours, null);
    }

    public void setWorkedHours(LocalDate date, LoggedTime workingHours) {
        workingHoursPerDate.put(date, workingHours);
    }

    public void setWorkedHours(LocalDate date, BigDecimal regularEffort, BigDecimal overtimeEffort) {
        setWorkedHours(date, new LoggedTime(regularEffort, overtimeEffort));
    }

    public void addWorkedHours(WorkingHoursPerDate workingHoursPerDate) {
        if (workingHoursPerDate == null) {
            return;
        }

        // Each of the other instance's days replaces any entry here for the same date without
        // summing, and the same LoggedTime objects are stored in both maps.
        workingHoursPerDate.workingHoursPerDate.forEach(this::setWorkedHours);
    }

    public void merge(WorkingHoursPerDate workingHoursPerDate) {
        if (workingHoursPerDate == null) {
            return;
        }

        for (LocalDate date : workingHoursPerDate.workingHoursPerDate.keySet()) {
            // For a date both instances share, the result of LoggedTime.merge is stored; a date
            // only in the argument is added as is; a date only in this instance is left untouched.
            setWorkedHours(date, this.workingHoursPerDate.containsKey(date)
                    ? this.workingHoursPerDate.get(date).merge(workingHoursPerDate.workingHoursPerDate.get(date))
                    : workingHoursPerDate.workingHoursPerDate.get(date));
        }
    }

    public WorkingHoursPerDate applyRatio(BigDecimal ratio) {
        final WorkingHoursPerDate resultingWorkingHoursPerDate = new WorkingHoursPerDate();
        workingHoursPerDate.forEach((date, loggedTime) ->
                resultingWorkingHoursPerDate.setWorkedHours(date, loggedTime.applyRatio(ratio)));

        return resultingWorkingHoursPerDate;
    }

    public BigDecimal getTotalRegularHours() {
        BigDecimal totalRegularHours = BigDecimal.ZERO;
        for (LoggedTime loggedTime : workingHoursPerDate.values()) {
            BigDecimal dayRegularHours = loggedTime.getHours();
            // Null regular hours are skipped, so an empty map or all-null days give ZERO.
            totalRegularHours = dayRegularHours != null ? totalRegularHours.add(dayRegularHours) : totalRegularHours;
        }
        return totalRegularHours;
    }

    public BigDecimal getTotalOvertimeHours() {
        // Starts as null, so the result is null when no day has overtime, unlike the regular
        // total, which falls back to ZERO; with day overtimes null and 1.5 the result is 1.5.
        BigDecimal totalOvertime = null;
        for (LoggedTime loggedTime : workingHoursPerDate.values()) {
            BigDecimal dayOvertime = loggedTime.getOvertime();
            if (dayOvertime != null) {
                if (totalOvertime == null) {
                    totalOvertime = BigDecimal.ZERO;
                }
                totalOvertime = totalOvertime.add(dayOvertime);
            }
        }
        return totalOvertime;
    }

    public WorkingHoursPerDate forPeriod(Period period) {
        final WorkingHoursPerDate workingHoursPerDateForPeriod = new WorkingHoursPerDate();
        workingHoursPerDate.forEach((date, loggedTime) -> {
            if (period.contains(date)) {
                // The LoggedTime object is shared with this instance, not copied.
                workingHoursPerDateForPeriod.setWorkedHours(date, loggedTime);
            }
        });
        return workingHoursPerDateForPeriod;
    }

    public WorkingHoursPerDate copy() {
        WorkingHoursPerDate copy = new WorkingHoursPerDate();
        // The new TreeMap lets the copy add or replace days without changing this instance, but
        // both maps hold the same LoggedTime values.
        copy.workingHoursPerDate = Maps.newTreeMap(this.workingHoursPerDate);
        return copy;
    }

    public Set<LocalDate> days() {
        // This is a live view of the keys, so later setWorkedHours calls show through it.
        return workingHoursPerDate.keySet();
    }

    public BigDecimal getRegularHoursOn(LocalDate day) {
        return workingHoursPerDate.containsKey(day) ? workingHoursPerDate.get(day).getHours() : BigDecimal.ZERO;
    }

    public BigDecimal getOvertimeOn(LocalDate day) {
        // A missing day gives ZERO here, where getTotalOvertimeHours on an empty map gives null.
        return workingHoursPerDate.containsKey(day) ? workingHoursPerDate.get(day).getOvertime() : BigDecimal.ZERO;
    }

    /**
     * Converts regular and overtime hours based on a daily maximum.
     * Anything above the maximum converted to overtime, anything below is regular time.
     * @param maxRegularDailyHours maximum regular hours per day
     * @return working hours per date with regular and overtime split
     */
    public WorkingHoursPerDate withMaxRegularDailyHours(BigDecimal maxRegularDailyHours) {
        WorkingHoursPerDate workingHoursPerDateWithOvertime = new WorkingHoursPerDate();
        for (LocalDate date : workingHoursPerDate.keySet()) {
            // Only regular hours are split and any stored overtime is dropped; with a maximum of
            // 8, a 10-hour day becomes 8 regular and 2 overtime, and a 6-hour day becomes 6 and 0.
            workingHoursPerDateWithOvertime.setWorkedHours(date, new LoggedTime(
                    MathUtils.min(maxRegularDailyHours, getRegularHoursOn(date)),
                    MathUtils.max(BigDecimal.ZERO, getRegularHoursOn(date).subtract(maxRegularDailyHours))
            ));
        }
        return workingHoursPerDateWithOvertime;
    }

    /**
     * Converts regular and overtime hours based on a total maximum over all days.
     * Days are consumed in date order; once the maximum is used up, the remaining hours become overtime.
     * @param maxTotalRegularHours maximum regular hours in total
     * @return working hours per date with regular and overtime split
     */
    public WorkingHoursPerDate withMaxRegularHours(BigDecimal maxTotalRegularHours) {
        WorkingHoursPerDate workingHoursPerDateWithOvertime = new WorkingHoursPerDate();
        for (LocalDate date : workingHoursPerDate.keySet()) {
            // With a total of 20 and three 8-hour days, the days become 8/0, 8/0 and then 4
            // regular and 4 overtime. Any stored overtime is dropped.
            BigDecimal dayRegularHours = MathUtils.min(maxTotalRegularHours, getRegularHoursOn(date));
            final BigDecimal dayOvertimeHours = MathUtils.max(BigDecimal.ZERO, getRegularHoursOn(date)
                    .subtract(maxTotalRegularHours));
            workingHoursPerDateWithOvertime.setWorkedHours(date, new LoggedTime(dayRegularHours, dayOvertimeHours));
            // dayRegularHours never exceeds the remaining budget, so once the budget reaches zero,
            // each later day's hours all become overtime.
            maxTotalRegularHours = maxTotalRegularHours.subtract(dayRegularHours);
        }
        return workingHoursPerDateWithOvertime;
    }

}
