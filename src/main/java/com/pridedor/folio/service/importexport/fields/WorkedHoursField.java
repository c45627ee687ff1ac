/*
 * Parses a worked-hours column into a BigDecimal, using toBigDecimal with the format entry's
 * grouping and decimal separators. isValid runs the same parse and reports a NumberFormatException
 * as invalid; unset values are valid and convert to the null default.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.math.BigDecimal;

public class WorkedHoursField extends AbstractImportFieldType {
    private static WorkedHoursField INSTANCE = new WorkedHoursField();
    /**
     * Null rather than zero, so an absent hours column yields no value at all.
     */
    private static BigDecimal DEFAULT_VALUE = null;

    private WorkedHoursField() {}

    public static WorkedHoursField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        if (isValueSet(value)) {
            try {
                toBigDecimal(value, format.groupingSeparator, format.decimalSeparator);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BigDecimal convert(String value, ImportExportFormatEntry format) {
        return isValueSet(value) ? toBigDecimal(value, format.groupingSeparator, format.decimalSeparator) : DEFAULT_VALUE;
    }
}
