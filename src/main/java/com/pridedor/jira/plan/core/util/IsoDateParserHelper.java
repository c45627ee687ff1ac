/*
 * Checks and parses date strings into Joda LocalDate values, using either Joda's ISO parsing or a
 * pattern supplied by the caller or carried by an import/export format entry.
 */
package com.pridedor.jira.plan.core.util;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class IsoDateParserHelper {
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd";

    public static boolean isDateStringParsable(String isoDateString) {
        try {
            // Joda's ISO parsing either accepts the string or throws IllegalArgumentException,
            // which becomes false.
            new LocalDate(isoDateString);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    public static boolean isDateStringParsable(String date, String format) {
        // StringUtils.isEmpty is true for both null and "", so no formatter is built for them.
        if (StringUtils.isEmpty(date)) {
            return false;
        }

        DateTimeFormatter dtf = DateTimeFormat.forPattern(format);
        try {
            dtf.parseLocalDate(date);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    public static LocalDate parseDate(String value, ImportExportFormatEntry format) {
        // A null format or the ISO pattern uses the ISO constructor; any other pattern, such as
        // "dd/MM/yyyy" with "31/12/2020", goes through forPattern, and parse failures propagate as
        // IllegalArgumentException.
        if (format == null || format.dateFormat.equals(ISO_DATE_FORMAT)) {
            return new LocalDate(value);
        } else {
            DateTimeFormatter dtf = DateTimeFormat.forPattern(format.dateFormat);
            return dtf.parseLocalDate(value);
        }
    }
}
