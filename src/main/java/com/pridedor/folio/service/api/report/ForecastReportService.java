/*
 * Binds ReportService to forecast parameters and report entries, with no methods of its own.
 */
package com.pridedor.folio.service.api.report;

import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportEntry;
import com.pridedor.folio.web.rest.folio.report.forecast.ForecastReportParametersEntry;

public interface ForecastReportService
	extends ReportService<ForecastReportParametersEntry, ForecastReportEntry> {}
