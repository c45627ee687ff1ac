/*
 * Binds ReportService to indices parameters and report entries, adding no methods.
 */
package com.pridedor.folio.service.api.report;

import com.pridedor.folio.web.rest.folio.report.indices.IndicesParamEntry;
import com.pridedor.folio.web.rest.folio.report.indices.IndicesReportEntry;

public interface IndicesReportService
	extends ReportService<IndicesParamEntry, IndicesReportEntry> {}
