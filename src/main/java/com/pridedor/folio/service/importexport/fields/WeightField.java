/*
 * Parses a weight column into a BigDecimal, using toBigDecimal with the grouping and decimal
 * separators of the given format entry. isValid runs the same parse and turns a
 * NumberFormatException into false; unset values are valid and convert to null.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.math.BigDecimal;

public class WeightField extends AbstractImportFieldType {
    private static WeightField INSTANCE = new WeightField();

    private WeightField() {}

    public static WeightField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        if (isValueSet(value)) {
            try {
                // format must be non-null whenever a value is set, because its separators are read
                // here.
                toBigDecimal(value, format.groupingSeparator, format.decimalSeparator);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BigDecimal convert(String value, ImportExportFormatEntry format) {
        return isValueSet(value) ? toBigDecimal(value, format.groupingSeparator, format.decimalSeparator) : null;
    }
}
