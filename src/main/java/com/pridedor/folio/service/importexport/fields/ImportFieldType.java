/*
 * Contract for an import column type: isValid checks the raw cell text against the import format,
 * and convert turns that text into the value to store.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public interface ImportFieldType {
    boolean isValid(String value, ImportExportFormatEntry format);
    Object convert(String value, ImportExportFormatEntry format);
}
