/*
 * Parses numeric import text into a Double using the grouping and decimal separators from the
 * format entry. Each aDoubleField call builds a new instance that withDefaultValue and required
 * then change in place, so it must be configured before it is shared. For unset text convert
 * returns the default, null unless changed; set text is parsed through toBigDecimal.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class DoubleField extends AbstractImportFieldType {

    public static final Double DEFAULT_VALUE = null;

    private Double defaultValue = DEFAULT_VALUE;
    private boolean required = false;

    private DoubleField() {
    }

    public static DoubleField aDoubleField() {
        return new DoubleField();
    }

    public DoubleField withDefaultValue(Double defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public DoubleField required() {
        this.required = true;
        return this;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        // Required: the text must be set and numeric. Optional: unset text passes, but set text
        // must still be numeric.
        if (required)
            return isValueSet(value) && isNumeric(value, format.groupingSeparator, format.decimalSeparator);
        else
            return !isValueSet(value) || isNumeric(value, format.groupingSeparator, format.decimalSeparator);
    }

    @Override
    public Double convert(String value, ImportExportFormatEntry format) {
        if (!isValueSet(value))
            return defaultValue;
        return toBigDecimal(value, format.groupingSeparator, format.decimalSeparator).doubleValue();
    }
}
