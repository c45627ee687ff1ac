/*
 * Shared instance that accepts any name and keeps at most 255 characters. A blank cell yields an
 * empty string rather than null.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class NameField extends AbstractImportFieldType {

    private static NameField INSTANCE = new NameField();
    private static String DEFAULT_VALUE = "";

    private NameField() {}

    public static NameField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        return true;
    }

    @Override
    public String convert(String value, ImportExportFormatEntry format) {
        // Math.min keeps short values whole, e.g. a 10-character name, while a 300-character one
        // is cut to 255.
        return isValueSet(value) ? value.substring(0, Math.min(value.length(), 255)) : DEFAULT_VALUE;
    }
}
