/*
 * Converts a reporter column to a string of at most 255 characters. Any input passes validation,
 * and an unset value becomes an empty string.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class ReporterField extends AbstractImportFieldType {
    private static ReporterField INSTANCE = new ReporterField();
    private static String DEFAULT_VALUE = "";

    private ReporterField() {}

    public static ReporterField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        return true;
    }

    @Override
    public String convert(String value, ImportExportFormatEntry format) {
        // A 300-character value keeps only its first 255 characters.
        return isValueSet(value) ? value.substring(0, Math.min(value.length(), 255)) : DEFAULT_VALUE;
    }
}
