/*
 * Singleton field type for descriptions that accepts any cell, keeps at most 500 characters and
 * turns blank cells into null; e.g. a 600-character cell loses its last 100.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class DescriptionField extends AbstractImportFieldType {

	private static DescriptionField INSTANCE = new DescriptionField();
	private static String DEFAULT_VALUE = null;

	private DescriptionField() {}

	public static DescriptionField getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		return true;
	}

	@Override
	public String convert(String value, ImportExportFormatEntry format) {
		return isValueSet(value) ? value.substring(0, Math.min(value.length(), 500)) : DEFAULT_VALUE;
	}
}
