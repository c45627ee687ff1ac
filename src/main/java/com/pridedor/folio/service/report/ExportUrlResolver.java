package com.pridedor.folio.service.report;

import java.util.Properties;

/**
 * Splits an export URL into report name, format and query parameters.
 */
public interface ExportUrlResolver {

	/**
	 * Extracts report name from report URL
	 *
	 * @param reportFullUrl URL of the report
	 * @return Report name
	 */
	String parseReportName(String reportFullUrl);

	/**
	 * Extracts report format from report URL
	 * 
	 * @param reportFullUrl URL of the report
	 * @return Report format
	 */

	String parseReportFormat(String reportFullUrl);

	/**
	 * Extracts report parameters from report URL
	 * 
	 * @param reportFullUrl URL of the report
	 * @return Map of Properties of the report
	 */

	Properties parseReportParameters(String reportFullUrl);

}
