/*
 * Base for the import field types: it tests whether a cell has non-blank content and turns a
 * number written with the format's grouping and decimal separators into plain digits with a dot
 * before any numeric check or parsing.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractImportFieldType implements ImportFieldType {

	protected boolean isValueSet(String value) {
		return !StringUtils.isBlank(value);
	}

	protected boolean isNumeric(String value, char groupingSeparator, char decimalSeparator) {
		return MathUtils.isNumeric(convertValueToNumber(value, groupingSeparator, decimalSeparator));
	}

	protected BigDecimal toBigDecimal(String value, char groupingSeparator, char decimalSeparator) {
		return new BigDecimal(convertValueToNumber(value, groupingSeparator, decimalSeparator));
	}

	protected Long toLong(String value, char groupingSeparator, char decimalSeparator) {
		return Long.valueOf(convertValueToNumber(value, groupingSeparator, decimalSeparator));
	}

	/**
	 * The grouping separator is removed before the decimal swap, so a dot used for grouping is not
	 * confused with the new dot; e.g. grouping '.' and decimal ',' turn "1.234,5" into "1234,5"
	 * and then "1234.5".
	 */
	private String convertValueToNumber(String value, char groupingSeparator, char decimalSeparator) {
		String convertedValue = replaceGroupingSeparator(value, groupingSeparator);
		return convertedValue.replaceAll("\\s", "").replace(decimalSeparator + "", ".");
	}

	private String replaceGroupingSeparator(String convertedValue, char groupingSeparator) {
		// A space grouping separator also removes non-breaking spaces, which formatted numbers
		// often use in place of a plain space.
		if (groupingSeparator == ' ') {
			convertedValue = convertedValue.replace("\u00A0", "");
		}
		return convertedValue.replace(groupingSeparator + "", "");
	}
}
