/*
 * Unchecked wrapper for a checked exception raised while reading CSV content.
 */
package com.pridedor.folio.service.importexport.csv;

public class CsvReadException extends RuntimeException {
	public CsvReadException(Exception e){
		super(e);
	}
}
