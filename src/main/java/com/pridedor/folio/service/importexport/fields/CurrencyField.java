/*
 * Builder-style field type for currency codes: aCurrencyField returns a new optional instance
 * whose default is the code for the JVM default locale, fixed once at class load. required and
 * withDefaultValue change that instance in place and return it for chaining.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.util.CurrencyUtils;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CurrencyField extends AbstractImportFieldType {

	public static final String DEFAULT_DEFAULT_VALUE = CurrencyUtils.getDefaultCurrencyCode(Locale.getDefault());

	private boolean required;
	private String defaultValue = DEFAULT_DEFAULT_VALUE;

	private CurrencyField() {
		this.required = false;
	}

	public static CurrencyField aCurrencyField() {
		return new CurrencyField();
	}

	public CurrencyField required() {
		this.required = true;
		return this;
	}

	public CurrencyField withDefaultValue(String currencyCode) {
		this.defaultValue = currencyCode;
		return this;
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		if (required && StringUtils.isBlank(value)) {
			return false;
		}
		return StringUtils.isBlank(value) || isValueSet(value) && CurrencyUtils.isValidCurrencyCode(value);
	}

	@Override
	public String convert(String value, ImportExportFormatEntry format) {
		// A filled but invalid code is not rejected here; it converts to defaultValue, as a blank
		// cell does.
		if (isValueSet(value) && isValid(value, format)) {
			return value;
		} else {
			return defaultValue;
		}
	}
}
