/*
 * Summarises one assignee's plan logs against their day schedules, counting only dates from today
 * onward. All four totals are computed once in the constructor and stored in seconds (or as a
 * ratio), so the object is a snapshot and does not change afterwards. The getters divide seconds
 * by 3600 to give hours, or multiply the ratio by 100, before passing the result to
 * MathUtils.round with 2. Availability is worked out per date, so time planned on one day cannot
 * use up capacity on another.
 */
package com.pridedor.jira.plan.core.api;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class PlanDaySchedule {
    private String assigneeKey;

    private List<PlanLog> planLogs;
    private List<DaySchedule> daySchedules;

    private double availability;
    private double plannedPercent;
    private double totalCapacity;
    private double totalPlanned;

    /**
     * Divisor used by the getters to turn seconds into hours.
     */
    private double SECONDS_IN_HOUR = 3600D;

    /**
     * Fixed when the object is constructed; every calculation skips dates before this, while today
     * itself is counted.
     */
    private LocalDate today = LocalDate.now();

    public PlanDaySchedule(String assigneeKey, List<PlanLog> planLogs, List<DaySchedule> daySchedules) {
        this.assigneeKey = assigneeKey;
        // initialize objects
        this.planLogs = planLogs != null ? planLogs : Lists.newArrayList();
        this.daySchedules = daySchedules != null ? daySchedules : Lists.newArrayList();

        // calculated values
        this.totalPlanned = calculatePlannedTotal();
        this.totalCapacity = calculateTotalCapacity();
        this.availability = calculateAvailability();
        // Must run after totalPlanned and totalCapacity are set, because the ratio reads both
        // fields.
        this.plannedPercent = calculatePlannedPercentage();
    }

    public String getAssigneeKey() {
        return assigneeKey;
    }

    public List<PlanLog> getPlanLogs() {
        return planLogs;
    }

    public List<DaySchedule> getDaySchedules() {
        return daySchedules;
    }

    public BigDecimal getAvailability() {
        // Available seconds to hours, for example 27000 seconds gives 7.5.
        BigDecimal ret = BigDecimal.valueOf(availability / SECONDS_IN_HOUR);
        return MathUtils.round(ret, 2);
    }

    public double getAvailableSeconds() {
        return availability;
    }

    public BigDecimal getPlannedPercent() {
        // Ratio to percent, for example 0.5 gives 50.
        BigDecimal ret = BigDecimal.valueOf(plannedPercent * 100);
        return MathUtils.round(ret, 2);
    }

    public BigDecimal getTotalCapacity() {
        BigDecimal ret = BigDecimal.valueOf(totalCapacity / SECONDS_IN_HOUR);
        return MathUtils.round(ret, 2);
    }

    public BigDecimal getTotalPlannedHours() {
        BigDecimal ret = BigDecimal.valueOf(totalPlanned / SECONDS_IN_HOUR );
        return MathUtils.round(ret, 2);
    }

    private double calculateTotalCapacity() {
        double capacitySecondsTotal = 0;

        for (DaySchedule daySchedule : daySchedules) {
            // Sums required seconds over every schedule on or after today, including duplicate
            // entries for one date.
            if (!daySchedule.getDate().isBefore(today)) {
                capacitySecondsTotal += (double) daySchedule.getRequiredSeconds();
            }
        }

        return capacitySecondsTotal;
    }

    private double calculatePlannedPercentage() {
        // With no capacity the ratio is 1, which reports 100 percent and avoids division by zero.
        return totalCapacity > 0 ? totalPlanned / totalCapacity : 1d;
    }

    private double calculateAvailability() {
        Map<LocalDate, Double> capacityMap = Maps.newHashMap();

        for (DaySchedule daySchedule : daySchedules) {
            if (daySchedule.getDate().isBefore(today)) {
                continue;
            }

            // Several schedules for one date are summed into a single capacity figure for that
            // date.
            double requiredSeconds = capacityMap.containsKey(daySchedule.getDate())
                    ? capacityMap.get(daySchedule.getDate())
                    : 0d;

            capacityMap.put(daySchedule.getDate(), requiredSeconds + daySchedule.getRequiredSeconds());
        }

        // A separate copy, so capacityMap keeps the original capacity while availability is
        // reduced.
        Map<LocalDate, Double> availabilityMap = Maps.newHashMap(capacityMap);

        for (PlanLog planLog : planLogs) {
            if (planLog.getDay().isBefore(today)) {
                continue;
            }

            // Logs on dates with no schedule are ignored here, and each date floors at zero: 28800
            // seconds of capacity with 36000 planned leaves 0, not -7200, so overplanning does not
            // reduce other days.
            if (availabilityMap.containsKey(planLog.getDay())) {
                availabilityMap.put(
                        planLog.getDay(),
                        Math.max(0, availabilityMap.get(planLog.getDay()) - planLog.getTimePlannedSeconds())
                );
            }
        }

        double sum = 0;
        for (double seconds : availabilityMap.values()) {
            sum += seconds;
        }

        return sum;
    }

    /**
     * Unlike availability, this counts every log from today on, even on dates without a schedule.
     */
    private double calculatePlannedTotal() {
        double plannedSecondsTotal = 0;

        for (PlanLog planLog : planLogs) {
            if (planLog.getDay().isBefore(today)) {
                continue;
            }

            plannedSecondsTotal += planLog.getTimePlannedSeconds();
        }

        return plannedSecondsTotal;
    }
}
