/*
 * Builder-style decimal field: aDecimalField returns a new optional instance and required marks it
 * mandatory. A cell is valid when blank, unless required, or when it parses as a BigDecimal after
 * separator normalisation; conversion returns that BigDecimal or null.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.math.BigDecimal;

public class DecimalField extends AbstractImportFieldType {

	private static BigDecimal DEFAULT_VALUE = null;

	private boolean required;

	private DecimalField() {}

	public static DecimalField aDecimalField() {
		return new DecimalField();
	}

	public DecimalField required() {
		this.required = true;
		return this;
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		if (required && !isValueSet(value)) {
			return false;
		}
		if (isValueSet(value)) {
			try {
				// The parsed value is discarded; only whether NumberFormatException is thrown
				// matters.
				toBigDecimal(value, format.groupingSeparator, format.decimalSeparator);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	public BigDecimal convert(String value, ImportExportFormatEntry format) {
		return isValueSet(value) ? toBigDecimal(value, format.groupingSeparator, format.decimalSeparator) : DEFAULT_VALUE;
	}
}
