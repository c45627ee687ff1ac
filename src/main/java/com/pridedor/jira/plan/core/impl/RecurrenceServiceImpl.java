/*
 * Computes the date ranges of the later occurrences of a recurring allocation. getDateList moves
 * the start forward by the rule: one week, two weeks, or the same day in a later month. It stops
 * when the next start reaches the recurrence end date, and every occurrence keeps the allocation's
 * length in days. The allocation's own range is not in the result. Monthly occurrences that start
 * on a Saturday or Sunday are left out.
 */
package com.pridedor.jira.plan.core.impl;

import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.api.RecurrenceService;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Component;

@Component
public class RecurrenceServiceImpl implements RecurrenceService {

    @Override
    public List<Pair<LocalDate, LocalDate>> getAllocationsSeriesDates(Allocation allocation) {
        return getDateList(allocation);
    }

    /**
     * Lists the start and end dates of the recurrences that follow the given allocation.
     *
     * @param allocation the recurring allocation
     * @return the start and end date of each recurrence before the recurrence end date
     */
    public List<Pair<LocalDate, LocalDate>> getDateList(Allocation allocation) {
        List<Pair<LocalDate, LocalDate>> dates = Lists.newArrayList();

        RecurrenceRule rule = allocation.getRule();
        // The length is kept as a day count. Example: 3 Mar to 6 Mar gives 3, so each occurrence
        // ends 3 days after its start.
        Days allocatedDays = Days.daysBetween(allocation.getStartDate(), allocation.getEndDate());
        // The NEVER rule yields an empty list.
        if (!RecurrenceRule.NEVER.equals(rule)) {
            LocalDate recurrenceEndDate = allocation.getRecurrenceEndDate();
            LocalDate startDate = getRecurrenceStartDate(allocation.getStartDate(), rule);
            // Because the comparison is strict, an occurrence that starts on the recurrence end
            // date is excluded. Example: weekly from 3 Mar with end 17 Mar yields only 10–13 Mar.
            while (startDate.isBefore(recurrenceEndDate)) {
                // A skipped weekend occurrence still serves as the base for the next one, so the
                // series stays on the same day of the month.
                if (!(RecurrenceRule.MONTHLY.equals(rule) && isHoliday(startDate))) {
                    dates.add(Pair.of(startDate, startDate.plusDays(allocatedDays.getDays())));
                }
                startDate = getRecurrenceStartDate(startDate, rule);
            }
        }
        return dates;
    }

    /**
     * Rules other than WEEKLY, BIWEEKLY and MONTHLY return the start date unchanged.
     */
    public LocalDate getRecurrenceStartDate(LocalDate startDate, RecurrenceRule rule) {
        LocalDate updatedStartDate = startDate;
        if (RecurrenceRule.WEEKLY.equals(rule)) {
            updatedStartDate = startDate.plusWeeks(1);
        } else if (RecurrenceRule.BIWEEKLY.equals(rule)) {
            updatedStartDate = startDate.plusWeeks(2);
        } else if (RecurrenceRule.MONTHLY.equals(rule)) {
            updatedStartDate = getNextMonthWithSameDay(startDate);
        }
        return updatedStartDate;
    }

    public boolean isHoliday(LocalDate startDate) {
        // Joda-Time uses ISO day numbers, where 6 is Saturday and 7 is Sunday. A null date counts
        // as not a holiday.
        return startDate != null && (startDate.getDayOfWeek() == 6 || startDate.getDayOfWeek() == 7);
    }

    /**
     * Months that lack the start's day are skipped. Example: from 31 Jan, plusMonths gives 28 Feb,
     * which has only 28 days. So it moves on to 28 Mar, and then the day is set to give 31 Mar.
     */
    public LocalDate getNextMonthWithSameDay(LocalDate startDate) {
        LocalDate newStartDate = startDate.plusMonths(1);
        while (newStartDate.dayOfMonth().withMaximumValue().getDayOfMonth() < startDate.getDayOfMonth()){
            newStartDate = newStartDate.plusMonths(1);
        }

        return newStartDate.withDayOfMonth(startDate.getDayOfMonth());
    }

}
