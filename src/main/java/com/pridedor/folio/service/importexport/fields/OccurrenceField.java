/*
 * Shared instance for an occurrence count. It parses the number using the format's separators and
 * rounds it to a whole number. A blank cell defaults to 0, unlike the interval field's 1.
 */
package com.pridedor.folio.service.importexport.fields;

import java.math.BigDecimal;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class OccurrenceField extends AbstractImportFieldType {
    private static OccurrenceField INSTANCE = new OccurrenceField();
    private static Integer DEFAULT_VALUE = 0;

    private OccurrenceField(){}

    public static OccurrenceField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        if (isValueSet(value)){
            try {
                // The cell is parsed only to test it; NumberFormatException means invalid, and
                // format must be non-null whenever a value is set.
                toBigDecimal(value, format.groupingSeparator, format.decimalSeparator);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Integer convert(String value, ImportExportFormatEntry format) {
        // HALF_UP rounding gives 4 for "3.5" and 3 for "3.49"; a blank cell returns DEFAULT_VALUE
        // without touching format.
        return isValueSet(value) ? toBigDecimal(value, format.groupingSeparator, format.decimalSeparator)
                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : DEFAULT_VALUE;
    }
}
