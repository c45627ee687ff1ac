/*
 * Shared instance that accepts any member text and keeps at most 255 characters, lower-cased. A
 * blank cell yields null.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class MemberField extends AbstractImportFieldType {
    private static MemberField INSTANCE = new MemberField();
    private static String DEFAULT_VALUE = null;


    private MemberField() {}

    public static MemberField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        return true;
    }

    @Override
    public String convert(String value, ImportExportFormatEntry format) {
        // Truncation happens before lower-casing; a 300-character value keeps its first 255, and
        // Math.min avoids an out-of-range substring for shorter values.
        return isValueSet(value) ? value.substring(0, Math.min(value.length(), 255)).toLowerCase() : DEFAULT_VALUE;
    }
}
