package com.pridedor.folio.service.importexport.csv;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.collect.Lists;
import com.pridedor.folio.util.FileUtils;
import com.pridedor.folio.web.rest.folio.imports.ColumnEntry;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class CsvHandlingServiceImpl implements CsvHandlingService {

	/**
	 * Reads the header row of the given CSV content.
	 * @return one entry per column, with a sample value taken from the following rows.
	 */
	@Override
	public List<ColumnEntry> readColumns(String csvContent) {
		// An empty input yields no header row and therefore an empty list, never null.
		List<ColumnEntry> columns = Lists.newArrayList();
		CSVReader reader = null;
		try {
			reader = new CSVReader(new StringReader(csvContent));
			List<String[]> lines = reader.readAll();
			if (!lines.isEmpty()) {
				// The header row fixes the column count; a later row that is shorter just
				// contributes no sample for the missing columns.
				for (int i = 0; i < lines.get(0).length; i++) {
					columns.add(new ColumnEntry(i, lines.get(0)[i], getFirstNotNullValue(lines, i)));
				}
			}
		} catch (IOException e) {
			throw new CsvReadException(e);
		} finally {
			// Runs on both success and failure, so the reader is closed even when readAll throws.
			FileUtils.closeCsvReaderQuietly(reader);
		}
		return columns;
	}

	/**
	 * Reads the given CSV content starting at the given row.
	 * @param startRowIndex  the row index to start reading the CSV.
	 * @return the rows of parsed values, or an empty list if there are not enough rows.
	 */
	@Override
	public List<String[]> read(String csvToImport, int startRowIndex) {
		CSVReader reader = null;
		try {
			reader = new CSVReader(new StringReader(csvToImport));
			List<String[]> allLines = reader.readAll();
			// The result is a view over the parsed rows, not a copy. A start index equal to or
			// past the row count yields an empty list, so with 3 rows a start of 3 returns
			// nothing.
			return allLines.size() > startRowIndex ? allLines.subList(startRowIndex, allLines.size()) :  new ArrayList<>();
		} catch (IOException e) {
			throw new CsvReadException(e);
		} finally {
			FileUtils.closeCsvReaderQuietly(reader);
		}
	}

	private String getFirstNotNullValue(List<String[]> lines, int column) {
		// Starts at 1 to skip the header row. The first row with a non-empty cell in this column
		// supplies the sample.
		for(int i=1; i<lines.size(); i++) {
			String[] line = lines.get(i);
			if(line.length > column && !StringUtils.isEmpty(line[column])) {
				return line[column];
			}
		}
		// Null means no data row has a value in this column.
		return null;
	}
}
