/*
 * Singleton field type for standard dates, parsed with the pattern carried by the format entry.
 * Blank cells are valid and convert to null, as do cells that fail to parse.
 */
package com.pridedor.folio.service.importexport.fields;

import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;

public class DateField extends AbstractImportFieldType {

	private static DateField INSTANCE = new DateField();
    public static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
	private static LocalDate DEFAULT_VALUE = null;

	private DateField() {}

	public static DateField getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isValid(String value, ImportExportFormatEntry format) {
		if (isValueSet(value)) {
			try {
				parseStrict(value, format.dateFormat);
			} catch (ParseException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	public LocalDate convert(String value, ImportExportFormatEntry format) {
		try {
			// Parsing is strict, so values like month 13 fail instead of rolling over.
			return isValueSet(value) ? new LocalDate(parseStrict(value, format.dateFormat)) : DEFAULT_VALUE;
		} catch (ParseException e) {
			return DEFAULT_VALUE;
		}
	}

	/**
	 * A new SimpleDateFormat per call keeps its mutable parse state from being shared between
	 * threads; CustomDate also relies on this package-private helper.
	 */
	static Date parseStrict(String value, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		return sdf.parse(value);
	}
}
