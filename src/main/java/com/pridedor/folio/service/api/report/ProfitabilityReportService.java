/*
 * A profitability report service that redeclares only the folio form of the inherited getReport.
 */
package com.pridedor.folio.service.api.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;

public interface ProfitabilityReportService
	extends ReportService<ProfitabilityReportParametersEntry, ProfitabilityReportEntry> {

	/**
	 * The override fixes the parameter and result types; callers asking for a portfolio still
	 * reach the inherited ReportService overload.
	 */
	@Override
	ServiceOutcome<ProfitabilityReportEntry> getReport(FolioUser user, Folio folio, ProfitabilityReportParametersEntry profitabilityReportParametersEntry);
}
