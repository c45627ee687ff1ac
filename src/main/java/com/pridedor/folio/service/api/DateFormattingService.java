/*
 * Declares conversion between date strings and LocalDate or java.util.Date values, plus a
 * canBeParsed check for strings and access to the calendar format.
 */
package com.pridedor.folio.service.api;

import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Formatter for dates.
 */
public interface DateFormattingService {
    String getCalendarFormat();

    boolean canBeParsed(String dateString);

    LocalDate parseToDate(String dateString);

    String parseDateToString(LocalDate date);

    String parseDateToString(Date old);

    String parseDateAndTimeToString(Date old);
}
