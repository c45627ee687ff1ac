/*
 * Singleton field type that accepts any cell and reads it as a boolean: a blank cell gives false,
 * otherwise Boolean.parseBoolean applies, so only "true" in any case gives true.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class BooleanField extends AbstractImportFieldType {

	private static BooleanField INSTANCE = new BooleanField();
	private static boolean DEFAULT_VALUE = Boolean.FALSE;

	private BooleanField() {}

	public static BooleanField getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry formattingEntry) {
		return true;
	}

	@Override
	public Boolean convert(String value, ImportExportFormatEntry formattingEntry) {
		return isValueSet(value) ? Boolean.parseBoolean(value) : DEFAULT_VALUE;
	}
}
