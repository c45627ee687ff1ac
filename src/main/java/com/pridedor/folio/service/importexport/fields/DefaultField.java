/*
 * Singleton fallback field type that accepts any cell and keeps at most its first 255 characters,
 * turning blank cells into the empty string; e.g. a 300-character cell loses its last 45.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class DefaultField extends AbstractImportFieldType {

	private static DefaultField INSTANCE = new DefaultField();
	private static String DEFAULT_VALUE = "";

	private DefaultField() {}

	public static DefaultField getInstance() {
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
