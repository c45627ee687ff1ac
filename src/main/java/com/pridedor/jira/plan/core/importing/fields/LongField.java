/*
 * Converts import text to a Long with the format's separators; each aLongField call builds a new
 * instance that the chained withDefaultValue and required calls then set up. Validation checks the
 * text only when required is set, and convert falls back to the default, -10 unless changed, for
 * null or non-numeric text.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class LongField extends AbstractImportFieldType {

    public static final long DEFAULT_VALUE = -10;

    private long defaultValue = DEFAULT_VALUE;
    private boolean required = false;

    private LongField() {
    }

    public static LongField aLongField() {
        return new LongField();
    }

    /**
     * The Long is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public LongField withDefaultValue(Long defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public LongField required() {
        this.required = true;
        return this;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        if (required)
            return isValueSet(value) && isNumeric(value, format.groupingSeparator, format.decimalSeparator);
        else
            return true;
    }

    @Override
    public Long convert(String value, ImportExportFormatEntry format) {
        // Example: with required off, "abc" passes isValid and converts to the default.
        if (value != null && isNumeric(value, format.groupingSeparator, format.decimalSeparator))
            return toLong(value, format.groupingSeparator, format.decimalSeparator);
        else
            return defaultValue;
    }
}
