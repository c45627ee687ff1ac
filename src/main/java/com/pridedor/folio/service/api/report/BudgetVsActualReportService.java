/*
 * Adds gadget reports to the budget-versus-actual report service, which inherits getReport for a
 * folio and a portfolio from ReportService.
 */
package com.pridedor.folio.service.api.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportGadgetParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportEntry;

public interface BudgetVsActualReportService
	extends ReportService<BudgetVsActualReportParamEntry, BvaReportEntry> {
	/**
	 * Gadget requests use their own parameter entry type but return the same BvaReportEntry as
	 * getReport; one overload serves a Folio, the other a Portfolio.
	 */
	ServiceOutcome<BvaReportEntry> getGadgetReport(
		FolioUser user, Folio folio, BudgetVsActualReportGadgetParamEntry bvaGadgetParamEntry
	);

	ServiceOutcome<BvaReportEntry> getGadgetReport(
		FolioUser user, Portfolio portfolio, BudgetVsActualReportGadgetParamEntry bvaGadgetParamEntry
	);
}
