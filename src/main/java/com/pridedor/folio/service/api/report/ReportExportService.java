/*
 * Turns a report into a DataExport for a folio or a portfolio. The report type, level and quarter
 * are passed as plain strings rather than typed values.
 */
package com.pridedor.folio.service.api.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;

public interface ReportExportService {
	ServiceOutcome<DataExport> exportReport(FolioUser user, Folio folio, String reportType, String reportLevel, String quarter);
	ServiceOutcome<DataExport> exportReport(FolioUser user, Portfolio portfolio, String reportType, String reportLevel, String quarter);
}
