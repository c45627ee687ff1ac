/*
 * Binds ReportService to earned value parameters and entries, adding nothing beyond the inherited
 * folio and portfolio getReport methods.
 */
package com.pridedor.folio.service.api.report;

import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;

public interface EarnedValueReportService
	extends ReportService<EarnedValueReportParametersEntry, EarnedValueReportEntry> {}
