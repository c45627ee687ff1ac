/*
 * Parses an optional recurrence end date into a Joda LocalDate through one shared instance, using
 * the format entry's dateFormat, or yyyy-MM-dd when no entry is given. Unlike IsoDateField, unset
 * text passes isValid and converts to null, so a row may leave the date out.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.core.view.api.DateUtils;
import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import org.joda.time.LocalDate;

public class RecurrenceEndField extends AbstractImportFieldType {
    private static RecurrenceEndField INSTANCE = new RecurrenceEndField();


    private RecurrenceEndField() {
    }

    public static RecurrenceEndField getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        // Set text must parse in the chosen format.
        return !isValueSet(value) ||
               DateUtils.isDateStringParsableInFormat(value, getSafeFormat(format));
    }

    @Override
    public LocalDate convert(String value, ImportExportFormatEntry format) {
        return isValueSet(value) ? DateUtils.parseDate(value, getSafeFormat(format)) : null;
    }

    private String getSafeFormat(ImportExportFormatEntry format) {
        return format != null ? format.dateFormat : "yyyy-MM-dd";
    }
}
