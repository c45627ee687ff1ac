/*
 * Shared instance that accepts any overtime rule text, keeping at most 255 characters. A blank
 * cell yields an empty string.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class OtRuleField extends AbstractImportFieldType {

    private static OtRuleField INSTANCE = new OtRuleField();
    private static String DEFAULT_VALUE = "";

    private OtRuleField(){}

    public static OtRuleField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        return true;
    }

    @Override
    public String convert(String value, ImportExportFormatEntry format) {
        // A 300-character rule keeps its first 255 characters; shorter ones pass through
        // unchanged.
        return isValueSet(value) ? value.substring(0, Math.min(value.length(), 255)) : DEFAULT_VALUE;
    }
}
