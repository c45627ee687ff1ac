/*
 * Converts a type column to a string of at most 255 characters. Any input passes validation, and
 * an unset value becomes an empty string.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class TypeField extends AbstractImportFieldType {
    private static TypeField INSTANCE = new TypeField();
    private static String DEFAULT_VALUE = "";

    private TypeField() {}

    public static TypeField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        return true;
    }

    @Override
    public String convert(String value, ImportExportFormatEntry format) {
        return isValueSet(value) ? value.substring(0, Math.min(value.length(), 255)) : DEFAULT_VALUE;
    }
}
