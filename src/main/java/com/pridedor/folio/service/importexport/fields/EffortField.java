/*
 * Singleton field type for effort values: a filled cell must parse as a decimal after separator
 * normalisation, and conversion multiplies it by EffortService.SECONDS_PER_HOUR through
 * MathUtils.multiply. Blank cells are valid and give null.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.math.BigDecimal;

public class EffortField extends AbstractImportFieldType {

	private static EffortField INSTANCE = new EffortField();
	private static BigDecimal DEFAULT_VALUE = null;

	private EffortField() {}

	public static EffortField getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		if (isValueSet(value)) {
			try {
				toBigDecimal(value, format.groupingSeparator, format.decimalSeparator);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	public BigDecimal convert(String value, ImportExportFormatEntry format) {
		// For example, "1,5" with decimal separator ',' becomes 1.5 before the multiplication.
		return (isValueSet(value)) ?
				MathUtils.multiply(toBigDecimal(value, format.groupingSeparator, format.decimalSeparator), EffortService.SECONDS_PER_HOUR, 2) :
				DEFAULT_VALUE;
	}
}
