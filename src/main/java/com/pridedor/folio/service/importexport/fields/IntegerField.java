/*
 * Integer column configured fluently: anIntegerField makes a fresh instance, and required and
 * withDefaultValue change it and return it for chaining. A blank cell converts to the default,
 * which stays null unless set.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class IntegerField extends AbstractImportFieldType {
    public static final Integer DEFAULT_DEFAULT_VALUE = null;
    private Integer defaultValue = DEFAULT_DEFAULT_VALUE;
    private boolean required = false;

    private IntegerField(){}

    public static IntegerField anIntegerField() {
        return new IntegerField();
    }

    public IntegerField withDefaultValue(Integer defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IntegerField required(){
        required = true;

        return this;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        if(required) {
            // When required, a blank cell is invalid; otherwise a blank cell passes and only set
            // values must be integers.
            return isValueSet(value) && MathUtils.isInteger(value);
        }

        return ! isValueSet(value) || MathUtils.isInteger(value);
    }

    @Override
    public Integer convert(String value, ImportExportFormatEntry format) {
        // Expects isValid to have passed; Integer.parseInt throws NumberFormatException on
        // non-integer text or values past int range, such as "3000000000".
        if(!isValueSet(value)) return defaultValue;

        return Integer.parseInt(value);
    }
}
