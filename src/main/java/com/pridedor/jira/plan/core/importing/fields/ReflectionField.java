/*
 * Turns import text into the reflected flag through one shared instance. Any text passes isValid,
 * and convert yields false for null or blank text and otherwise leaves the decision to
 * BooleanUtilsHelper.stringToBool.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.jira.plan.core.util.BooleanUtilsHelper;

public class ReflectionField extends AbstractImportFieldType {
    private static ReflectionField INSTANCE = new ReflectionField();

    private ReflectionField() {
    }

    public static ReflectionField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry formattingEntry) {
        return true;
    }

    @Override
    public Boolean convert(String value, ImportExportFormatEntry formattingEntry) {
        // Null and blank are ruled out before stringToBool is called.
        return (value != null && !value.trim().isEmpty() && BooleanUtilsHelper.stringToBool(value));
    }
}
