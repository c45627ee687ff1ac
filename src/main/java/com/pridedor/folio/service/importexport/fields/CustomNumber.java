/*
 * Custom number field: a blank cell is valid unless required and converts to null, while a filled
 * cell must be numeric after separator normalisation.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.math.BigDecimal;

public class CustomNumber extends CustomImportField {

	public CustomNumber(CustomField customField) {
		super(customField);
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		return super.isValid(value, format) &&
				(!isValueSet(value) || isNumeric(value, format.groupingSeparator, format.decimalSeparator));
	}

	@Override
	public String convert(String value, ImportExportFormatEntry format) {
		if (isValueSet(value)) {
			BigDecimal amount = toBigDecimal(value, format.groupingSeparator, format.decimalSeparator);
			// toPlainString avoids exponent notation, so "1E+3" is stored as "1000".
			return amount != null ? amount.toPlainString() : null;
		} else {
			return null;
		}
	}
}
