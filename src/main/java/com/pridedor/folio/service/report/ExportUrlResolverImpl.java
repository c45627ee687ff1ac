/*
 * Splits a report path into tokens to pull out the report name and format, and parses an
 * ampersand-separated name=value string into Properties. Tokens are counted from the end of the
 * path, so leading segments do not affect the result.
 */
package com.pridedor.folio.service.report;

import java.util.Properties;

import org.apache.velocity.util.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ExportUrlResolverImpl implements ExportUrlResolver {

	public static final String REPORT_EXPORT_BASE_URL = "/plugins/servlet/com.greffon.folio/report";
	public static final String DATA_EXPORT_BASE_URL = "/plugins/servlet/com.greffon.folio/data";

	@Override
	public String parseReportName(String pathInfo) {
		return parseUrlToken(pathInfo, 3);
	}

	@Override
	public String parseReportFormat(String pathInfo) {
		return parseUrlToken(pathInfo, 2);
	}

	@Override
	public Properties parseReportParameters(String pathInfo) {
		return parseQueryString(pathInfo);
	}

	/**
	 * With tokens [a, b, c, d], indexFromEnd 3 yields b and 2 yields c, so the name token sits
	 * just before the format token; a null path or fewer than two tokens raises
	 * IllegalArgumentException.
	 */
	private String parseUrlToken(String pathInfo, int indexFromEnd) {
		assertNotNull(pathInfo);
		String[] parsedPathInfo = StringUtils.split(pathInfo, "/");
		if (parsedPathInfo.length < 2) {
			throw new IllegalArgumentException("Invalid report URL: " + pathInfo);
		}
		return parsedPathInfo[parsedPathInfo.length - indexFromEnd];
	}

	private Properties parseQueryString(String queryString) {

		// A null or blank string yields empty Properties rather than an error.
		if (org.apache.commons.lang3.StringUtils.isBlank(queryString)) {
			return new Properties();
		}

		Properties parsedParameters = new Properties();
		String[] queryParameters = StringUtils.split(queryString, "&");
		for (String queryParameter : queryParameters) {
			String[] nameAndValue = StringUtils.split(queryParameter, "=");
			// Each pair must split into exactly one name and one value, or the whole parse fails;
			// a repeated name keeps its last value.
			if (nameAndValue.length != 2) {
				throw new IllegalArgumentException("Invalid parameter in report URL: " + queryParameter);
			}
			parsedParameters.put(nameAndValue[0], nameAndValue[1]);
		}
		return parsedParameters;
	}

	private void assertNotNull(String pathInfo) {
		if (pathInfo == null) {
			throw new IllegalArgumentException("Invalid report URL: " + pathInfo);
		}
	}

}
