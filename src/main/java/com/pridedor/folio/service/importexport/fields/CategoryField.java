/*
 * Singleton field type for expense categories: a cell is valid only if its upper-cased text names
 * an existing ExpenseCategory, and blank cells convert to the OPEX name.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

public class CategoryField extends AbstractImportFieldType {

	private static CategoryField INSTANCE = new CategoryField();
	private static String DEFAULT_VALUE = ExpenseCategory.OPEX.name();

	private CategoryField() {}

	public static CategoryField getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		// Upper-casing first makes the match ignore case, e.g. "opex" is checked as "OPEX".
		return isValueSet(value.toUpperCase()) && ExpenseCategory.exists(value.toUpperCase());
	}

	@Override
	public String convert(String value, ImportExportFormatEntry format) {
		if (isValueSet(value)) {
			return value.toUpperCase();
		} else {
			return DEFAULT_VALUE;
		}
	}
}
