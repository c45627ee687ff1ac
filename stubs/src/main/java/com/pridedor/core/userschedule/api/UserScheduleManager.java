// Replacement for the core add-on's UserScheduleManager: each day's required seconds and type from the user's workload and holiday schemes.
package com.pridedor.core.userschedule.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.holiday.api.Holiday;
import com.pridedor.core.holiday.api.HolidayManager;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.platform.api.user.TempoUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * A day asks for what the workload scheme asks for on its day of the week; a holiday of the holiday scheme
 * takes off its share of that (the whole day for a full-day holiday).
 */
public class UserScheduleManager
{
    private static final long WHOLE_DAY = 86400L;
    /** The working day when the host has no workload scheme at all. */
    private static final long EIGHT_HOURS = 8 * 3600L;

    private final WorkloadService workloadService;
    private final HolidayService holidayService;
    private final HolidayManager holidayManager;

    public UserScheduleManager(WorkloadService workloadService, HolidayService holidayService, HolidayManager holidayManager)
    {
        this.workloadService = workloadService;
        this.holidayService = holidayService;
        this.holidayManager = holidayManager;
    }

    public List<DaySchedule> getUserSchedule(TempoUser user, LocalDateRange range)
    {
        return schedule(workloadService.getUserScheme(user), holidayService.getUserScheme(user), range);
    }

    public List<DaySchedule> getDefaultSchemesSchedule(LocalDateRange range)
    {
        return schedule(workloadService.getDefaultScheme(), holidayService.getDefaultScheme(), range);
    }

    public long getRequiredSeconds(TempoUser user, LocalDateRange range)
    {
        return sum(getUserSchedule(user, range));
    }

    public long getRequiredSecondsForDefaultSchemes(LocalDateRange range)
    {
        return sum(getDefaultSchemesSchedule(range));
    }

    public int getNumberOfWorkingDays(TempoUser user, LocalDateRange range)
    {
        return workingDays(getUserSchedule(user, range));
    }

    public int getNumberOfWorkingDaysForDefaultSchemes(LocalDateRange range)
    {
        return workingDays(getDefaultSchemesSchedule(range));
    }

    /** The longest day of the default workload scheme. */
    public long getDefaultWorkingSeconds()
    {
        WorkloadScheme scheme = workloadService.getDefaultScheme();
        if (scheme == null)
        {
            return EIGHT_HOURS;
        }
        long longest = 0;
        for (WorkloadScheme.WorkloadSchemeDay day : scheme.getDays().values())
        {
            longest = Math.max(longest, day.getRequiredSeconds());
        }
        return longest;
    }

    private List<DaySchedule> schedule(WorkloadScheme workload, ServiceOutcome<HolidayScheme> holidayScheme, LocalDateRange range)
    {
        Map<Date, Holiday> holidays = holidayScheme.isValid() && holidayScheme.get() != null
                ? holidayManager.getAllHolidaysInPeriodForHolidayScheme(holidayScheme.get().getId(), range).getHolidayMap()
                : Collections.<Date, Holiday>emptyMap();
        List<DaySchedule> days = new ArrayList<>();
        for (LocalDate day = range.getStartInclusive(); day.isBefore(range.getEndExclusive()); day = day.plusDays(1))
        {
            WorkloadScheme.WorkloadSchemeDay weekDay = workload == null ? null : workload.getDays().get(day.getDayOfWeek());
            long required = weekDay == null ? 0 : weekDay.getRequiredSeconds();
            Holiday holiday = holidays.get(day.toDate());
            if (holiday != null)
            {
                required -= required * Math.min(Math.max(holiday.getDuration(), 0), WHOLE_DAY) / WHOLE_DAY;
            }
            days.add(new DaySchedule(day, holiday, required));
        }
        return days;
    }

    private static long sum(List<DaySchedule> days)
    {
        long total = 0;
        for (DaySchedule day : days)
        {
            total += day.getRequiredSeconds();
        }
        return total;
    }

    private static int workingDays(List<DaySchedule> days)
    {
        int count = 0;
        for (DaySchedule day : days)
        {
            if (day.getRequiredSeconds() > 0)
            {
                count++;
            }
        }
        return count;
    }
}
