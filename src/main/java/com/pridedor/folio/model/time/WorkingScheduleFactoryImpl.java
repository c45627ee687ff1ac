/*
 * Builds a position's working schedule, starting from the folio's schedule. When an id other than
 * FOLIO_DEFAULT is given, it swaps in hours from a workload scheme and dates from a holiday
 * scheme, both fetched from ScheduleSchemeProvider. The workload is applied before the holidays,
 * and each step yields another schedule. When the provider finds nothing, getOrNull gives null and
 * the using methods return the schedule unchanged.
 */
package com.pridedor.folio.model.time;

import com.pridedor.core.holiday.api.SchemeHolidays;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.service.schedule.ScheduleSchemeProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkingScheduleFactoryImpl implements WorkingScheduleFactory {

    @Autowired
    private ScheduleSchemeProvider scheduleSchemeProvider;

    @Override
    public WorkingSchedule createWorkSchedule(Folio folio, Position position) {
        // Only actual, assigned positions have their schemes looked up through the position
        // itself; every other position goes through the id overload with the position's ids.
        if (position.isActual() && position.isAssigned()) {
            WorkingSchedule workingSchedule = folio.getWorkingSchedule();

            if (!FOLIO_DEFAULT.equals(position.getWorkloadSchemeId())) {
                WorkloadScheme workloadScheme = scheduleSchemeProvider.getWorkloadScheme(folio, position).getOrNull();
                workingSchedule = workingSchedule.usingWorkloadScheme(workloadScheme);
            }

            if (!FOLIO_DEFAULT.equals(position.getHolidaySchemeId())) {
                SchemeHolidays schemeHolidays = scheduleSchemeProvider.getSchemeHolidays(folio, position).getOrNull();
                // The holiday scheme replaces the folio's non-working days; it does not add to
                // them.
                workingSchedule = workingSchedule.usingSchemeHolidays(schemeHolidays);
            }

            return workingSchedule;
        } else {
           return createWorkSchedule(folio, position.getWorkloadSchemeId(), position.getHolidaySchemeId());
        }
    }

    @Override
    public WorkingSchedule createWorkSchedule(Folio folio, Integer workloadSchemeId, Integer holidaySchemeId) {
        WorkingSchedule workingSchedule = folio.getWorkingSchedule();

        // A null or FOLIO_DEFAULT id leaves the folio's hours in place.
        if (workloadSchemeId != null && !FOLIO_DEFAULT.equals(workloadSchemeId)) {
            WorkloadScheme workloadScheme = scheduleSchemeProvider.getWorkloadScheme(folio, workloadSchemeId).getOrNull();
            workingSchedule = workingSchedule.usingWorkloadScheme(workloadScheme);
        }

        // A null or FOLIO_DEFAULT id keeps the folio's non-working days.
        if (holidaySchemeId != null && !FOLIO_DEFAULT.equals(holidaySchemeId)) {
            SchemeHolidays schemeHolidays = scheduleSchemeProvider.getSchemeHolidays(folio, holidaySchemeId).getOrNull();
            workingSchedule = workingSchedule.usingSchemeHolidays(schemeHolidays);
        }

        return workingSchedule;
    }
}
