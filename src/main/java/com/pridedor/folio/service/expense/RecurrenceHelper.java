/*
 * Converts weekly recurrence days in both directions between a comma-separated string of iCal
 * weekday abbreviations and an array of DayOfWeek ordinals.
 */
package com.pridedor.folio.service.expense;

import com.pridedor.folio.model.expense.DayOfWeek;

import org.apache.commons.lang.StringUtils;

public class RecurrenceHelper {

    public static int[] recurrenceOnWeekDays(String recurrenceOn) {
        // Blank input gives null. The split tolerates spaces around commas, so "MO , WE" yields
        // two days in input order.
        if (StringUtils.isBlank(recurrenceOn)) {
            return null;
        }
        String[] weeklyRecurrenceDaysAbbreviation = recurrenceOn.split("\\s*,\\s*");
        int[] recurrenceOnIntArray = new int[weeklyRecurrenceDaysAbbreviation.length];
        for (int i = 0; i < weeklyRecurrenceDaysAbbreviation.length; i++) {
            recurrenceOnIntArray[i] = DayOfWeek.fromICalAbbreviation(weeklyRecurrenceDaysAbbreviation[i]).getDayOrdinal();
        }
        return recurrenceOnIntArray;
    }

    public static String recurrenceOnWeekDays(int[] recurrenceOn) {
        // Null or empty input gives an empty string. Days are joined with bare commas, so a round
        // trip turns "MO , WE" into "MO,WE".
        if (recurrenceOn == null || recurrenceOn.length == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < recurrenceOn.length; i++) {
            int day = recurrenceOn[i];
            buffer.append(DayOfWeek.fromOrdinal(day).getICalWeekDayAbbreviation());
            if (i < recurrenceOn.length - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString().trim();
    }
}
