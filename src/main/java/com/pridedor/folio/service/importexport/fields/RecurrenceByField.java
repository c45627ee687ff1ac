/*
 * Maps the monthly recurrence basis cell to a MonthlyBy constant name. It tolerates case, spacing,
 * underscores and hyphens, and a blank cell defaults to DAY_OF_MONTH.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class RecurrenceByField extends AbstractImportFieldType {
    private static RecurrenceByField INSTANCE = new RecurrenceByField();
    private static String DEFAULT_VALUE =  MonthlyBy.DAY_OF_MONTH.name();

    private RecurrenceByField(){}

    public static RecurrenceByField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        if(isValueSet(value)) {
            // Normalized text must be exactly one of two spellings, e.g. "Day of Week" and
            // "day_of-month" both pass, while "weekday" fails.
            String val = stripValue(value);
            return (val.equals("DAYOFMONTH") || val.equals("DAYOFWEEK"));
        }

        return true;
    }

    @Override
    public String convert(String value, ImportExportFormatEntry format) {
        if(isValueSet(value)) {
            String val = stripValue(value);

            // Output uses the enum's own names with underscores; text matching neither spelling,
            // reachable only when convert runs without validation, also falls back to
            // DAY_OF_MONTH.
            return (val.equals("DAYOFMONTH") ? MonthlyBy.DAY_OF_MONTH.name() :
                    val.equals("DAYOFWEEK") ? MonthlyBy.DAY_OF_WEEK.name() : DEFAULT_VALUE);
        }

        return DEFAULT_VALUE;
    }

    private String stripValue(String value) {
        // Removes whitespace, underscores and hyphens, then upper-cases, so "day-of_Month "
        // becomes "DAYOFMONTH".
        return value.replaceAll("\\s*", "")
                .replaceAll("_", "")
                .replaceAll("-", "")
                .toUpperCase();
    }
}
