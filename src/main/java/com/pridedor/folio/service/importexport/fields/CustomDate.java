/*
 * Custom date field that checks a cell with strict parsing against the format's date pattern.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.text.ParseException;

import org.joda.time.LocalDate;

public class CustomDate extends CustomImportField {

	public CustomDate(CustomField customField) {
		super(customField);
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		if (isValueSet(value)) {
			try {
				DateField.parseStrict(value, format.dateFormat);
			} catch (ParseException e) {
				return false;
			}
		}
		return super.isValid(value, format);
	}

	@Override
	public String convert(String value, ImportExportFormatEntry format) {
		try {
			// Going through LocalDate stores the start of that day in the JVM default zone as
			// epoch milliseconds; blank or unparsable cells give null.
			return isValueSet(value) ? String.valueOf(new LocalDate(DateField.parseStrict(value, format.dateFormat)).toDate().getTime()) : null;
		} catch (ParseException e) {
			return null;
		}
	}
}
