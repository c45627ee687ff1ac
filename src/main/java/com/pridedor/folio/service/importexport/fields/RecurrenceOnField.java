/*
 * Turns a weekly-recurrence column such as "mo, we" into an array of day ordinals, using one
 * shared instance. isValid uppercases the value and runs the same parse as convert, so a value
 * passes only if every token parses; an IllegalArgumentException from the parse means invalid.
 * Values that isValueSet rejects are valid and convert to the null default.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.expense.DayOfWeek;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import org.apache.commons.lang.StringUtils;

public class RecurrenceOnField extends AbstractImportFieldType {
    private static RecurrenceOnField INSTANCE = new RecurrenceOnField();
    private static int[] DEFAULT_VALUE = null;

    private RecurrenceOnField() {}

    public static RecurrenceOnField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        if (isValueSet(value)) {
            try {
                recurrenceOnWeekDays(value.toUpperCase());
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int[] convert(String value, ImportExportFormatEntry format) {
        return isValueSet(value) ? recurrenceOnWeekDays(value.toUpperCase()) : DEFAULT_VALUE;
    }

    private static int[] recurrenceOnWeekDays(final String recurrenceOn) {
        // Blank input gives null, the same result as an unset value.
        if(StringUtils.isBlank(recurrenceOn)) return null;

        // Whitespace around commas is dropped, so "MO , WE,FR" splits into three tokens and yields
        // a three-element array in input order.
        final String[] weeklyRecurrenceDaysAbbreviation = recurrenceOn.split("\\s*,\\s*");
        final int[] recurrenceOnIntArray = new int[weeklyRecurrenceDaysAbbreviation.length];
        for(int i = 0; i < weeklyRecurrenceDaysAbbreviation.length; i++){
            recurrenceOnIntArray[i] = DayOfWeek.fromICalAbbreviation(weeklyRecurrenceDaysAbbreviation[i]).getDayOrdinal();
        }

        return recurrenceOnIntArray;
    }
}
