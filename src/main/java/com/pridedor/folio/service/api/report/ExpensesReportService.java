/*
 * An expense report service that adds a query for the raw report rows beside the inherited
 * getReport, for both a folio and a portfolio.
 */
package com.pridedor.folio.service.api.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportDataRow;
import com.pridedor.folio.web.rest.folio.report.expense.ExpensesReportEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import java.util.Set;

public interface ExpensesReportService extends ReportService<ReportParamEntry, ExpensesReportEntry> {
	/**
	 * Rows come back as a Set of ExpensesReportDataRow, so the result type promises no order; the
	 * parameter entry is the same type that getReport takes.
	 */
	ServiceOutcome<Set<ExpensesReportDataRow>> getExpensesReportData(FolioUser user, Folio folio, ReportParamEntry reportParams);

	ServiceOutcome<Set<ExpensesReportDataRow>> getExpensesReportData(FolioUser user, Portfolio portfolio, ReportParamEntry reportParams);
}
