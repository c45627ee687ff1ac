package com.pridedor.folio.service.importexport.csv;

import com.pridedor.folio.web.rest.folio.imports.ColumnEntry;

import java.util.List;

/**
 * Parses CSV text supplied for import. Failures to read are reported as an unchecked exception
 * rather than an IOException.
 */
public interface CsvHandlingService {

	/**
	 * Reads the header row of the given CSV content.
	 * @return one entry per column, with a sample value taken from the following rows.
	 */
	List<ColumnEntry> readColumns(String csvToImport);

	/**
	 * Reads the given CSV content starting at the given row.
	 * @param lineToStart the row index to start reading the CSV.
	 * @return the rows of parsed values, or an empty list if there are not enough rows.
	 */
	List<String[]> read(String csvToImport, int lineToStart);
}
