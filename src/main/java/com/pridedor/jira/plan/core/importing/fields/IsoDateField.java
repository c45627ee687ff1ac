/*
 * Parses date text into a Joda LocalDate with the format entry's dateFormat, or yyyy-MM-dd when no
 * entry is given, through one shared instance. A value must be set to pass isValid, while convert
 * turns unset text into null instead of failing.
 */
package com.pridedor.jira.plan.core.importing.fields;

import com.pridedor.core.view.api.DateUtils;
import com.pridedor.folio.service.importexport.fields.AbstractImportFieldType;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import org.joda.time.LocalDate;

public class IsoDateField extends AbstractImportFieldType {

    private static final IsoDateField INSTANCE = new IsoDateField();

    private IsoDateField() {
    }

    public static IsoDateField getInstance() {
        return INSTANCE;
    }


    @Override
    public boolean isValid(String value, ImportExportFormatEntry format) {
        return isValueSet(value) &&
               DateUtils.isDateStringParsableInFormat(value, getSafeFormat(format));
    }

    @Override
    public LocalDate convert(String value, ImportExportFormatEntry format) {
        return isValueSet(value) ? DateUtils.parseDate(value, getSafeFormat(format)) : null;
    }

    /**
     * Only a null entry picks the fallback pattern; an entry whose dateFormat is null passes that
     * null on.
     */
    private String getSafeFormat(ImportExportFormatEntry format) {
        return format != null ? format.dateFormat : "yyyy-MM-dd";
    }
}
