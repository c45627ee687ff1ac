/*
 * Turns import text into the recurring flag through one shared instance. isValid accepts any text,
 * so every value reaches convert, where null and blank become false and other text is decided by
 * BooleanUtilsHelper.stringToBool.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.jira.plan.core.util.BooleanUtilsHelper;

public class RecurrenceField extends AbstractImportFieldType {

    private static final RecurrenceField INSTANCE = new RecurrenceField();

    private RecurrenceField() {
    }

    public static RecurrenceField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry formattingEntry) {
        return true;
    }

    @Override
    public Boolean convert(String value, ImportExportFormatEntry formattingEntry) {
        // A null value or blank text counts as not recurring.
        if (value == null) {
            return false;
        }
        // a blank value counts as not recurring
        return !value.trim().isEmpty() && BooleanUtilsHelper.stringToBool(value);
    }
}
