/*
 * Shared instance for a repeat interval. It parses the number using the format's grouping and
 * decimal separators, rounds it to a whole count and returns 1 for a blank cell.
 */
package com.pridedor.folio.service.importexport.fields;

import java.math.BigDecimal;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class IntervalField extends AbstractImportFieldType {
    private static IntervalField INSTANCE = new IntervalField();
    private static Integer DEFAULT_VALUE = 1;

    private IntervalField(){}

    public static IntervalField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        if (isValueSet(value)){
            try {
                // The cell is parsed only to test it; only NumberFormatException is turned into
                // false, and format must be non-null whenever a value is set.
                toBigDecimal(value, format.groupingSeparator, format.decimalSeparator);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Integer convert(String value, ImportExportFormatEntry format) {
        // HALF_UP rounding turns "2.5" into 3 and "2.4" into 2; BigDecimal.intValue keeps only the
        // low 32 bits for numbers beyond int range.
        return isValueSet(value) ? toBigDecimal(value, format.groupingSeparator, format.decimalSeparator)
                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : DEFAULT_VALUE;
    }
}
