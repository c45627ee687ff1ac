/*
 * Converts between an allocation's commitment fraction and its seconds per day. The denominator is
 * the largest daily required seconds in the assignee's schedule over the time frame. Both public
 * directions use getRequiredSeconds, which reads the user and the schedule through the request
 * cache. When the schedule yields zero, both can substitute the schedule manager's default working
 * seconds. calculateCommitment does so only for allocations that include non-working days or span
 * a single day.
 */
package com.pridedor.jira.plan.core.util;

import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.userschedule.api.UserScheduleManager;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AllocationCommitmentHelper {

    private final UserRepository userRepository;
    private final UserScheduleManager userScheduleManager;

    @Autowired
    public AllocationCommitmentHelper(
        UserRepository userRepository, UserScheduleManager userScheduleManager) {
        this.userRepository = userRepository;
        this.userScheduleManager = userScheduleManager;
    }

    /**
     * Uses the allocation's own time frame and passes it to the overload below, which treats the
     * end date as exclusive.
     */
    public double calculateCommitment(Allocation allocation, PlanCoreRequestCache planCoreRequestCache) {
        return calculateCommitment(allocation, allocation.getTimeFrame(), planCoreRequestCache);
    }

    /**
     * @param timeFrameEndDateExclusive time frame whose end date is not included in the calculation
     */
    public double calculateCommitment(
        Allocation allocation, Pair<LocalDate, LocalDate> timeFrameEndDateExclusive,
        PlanCoreRequestCache planCoreRequestCache) {
        // no seconds per day assume allocation is set by commitment
        if (allocation.getSecondsPerDay() == null) {
            // A missing seconds-per-day value means the stored commitment is returned as is,
            // without consulting any schedule.
            return allocation.getCommitment();
        } else {
            long requiredSeconds = getRequiredSeconds(
                allocation.getAssigneeKey(), allocation.getAssigneeType(), timeFrameEndDateExclusive,
                planCoreRequestCache);

            // When the time frame holds no working seconds, fall back to the default working seconds
            // for allocations including non working days or covering a single day.
            if (requiredSeconds == 0 && (allocation.isIncludeNonWorkingDays() || allocation.isSingleDayAllocation())) {
                // Example: a single-day allocation on a day with no required seconds is measured
                // against the default working day instead of yielding zero.
                requiredSeconds = userScheduleManager.getDefaultWorkingSeconds();
            }

            // avoid division by zero and negative values
            if (requiredSeconds > 0) {
                // Example: 14400 seconds per day against a maximum of 28800 required seconds gives
                // a commitment of 0.5.
                return (double) allocation.getSecondsPerDay() / requiredSeconds;
            } else {
                // Reached only for frames without working seconds whose allocation neither
                // includes non-working days nor covers a single day.
                return 0;
            }
        }
    }

    public Long calculateSecondsPerDay(Allocation allocation, PlanCoreRequestCache planCoreRequestCache) {
        // Team allocations get no per-day seconds here, whatever their commitment.
        if (AssigneeType.TEAM.equals(allocation.getAssigneeType())) {
            return null;
        }
        if (allocation.getCommitment() == null
            || (allocation.getCommitment() == 0 && allocation.getSecondsPerDay() != null)) {
            // With no commitment, or a zero commitment alongside an explicit value, the stored
            // seconds per day is kept, and that value may itself be null.
            return allocation.getSecondsPerDay();
        }
        long requiredSeconds = getRequiredSeconds(
            allocation.getAssigneeKey(), allocation.getAssigneeType(), allocation.getTimeFrame(), planCoreRequestCache);
        // Unlike calculateCommitment, the default is applied to every zero-second frame, whatever
        // the non-working-day or single-day flags.
        if (requiredSeconds == 0) {
            requiredSeconds = userScheduleManager.getDefaultWorkingSeconds();
        }
        // The cast truncates toward zero. Example: commitment 0.5 with 28800 required seconds
        // gives 14400.
        return (long) (allocation.getCommitment() * requiredSeconds);
    }

    private long getRequiredSeconds(
        String assigneeKey, AssigneeType assigneeType, Pair<LocalDate, LocalDate> timeFrame,
        PlanCoreRequestCache planCoreRequestCache) {
        long requiredSeconds = 0;
        // Only USER assignees are resolved to a user, and every other type passes null to the
        // cached schedule lookup.
        TempoUser user = AssigneeType.USER.equals(assigneeType) ? planCoreRequestCache.getUserByKey(
            userRepository, assigneeKey) : null;
        List<DaySchedule> schedules = planCoreRequestCache.getUserSchedule(userScheduleManager, user, timeFrame);

        // take max value of required seconds for this time frame
        DaySchedule daySchedule = schedules.stream()
            .max(Comparator.comparingLong(DaySchedule::getRequiredSeconds)).orElse(null);
        // An empty schedule, or a maximum of zero or below, leaves the result at 0, which both
        // callers treat as having no working time.
        if (daySchedule != null && daySchedule.getRequiredSeconds() > 0) {
            requiredSeconds = daySchedule.getRequiredSeconds();
        }
        return requiredSeconds;
    }
}
