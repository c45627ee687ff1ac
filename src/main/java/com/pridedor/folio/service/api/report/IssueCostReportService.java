/*
 * An issue cost report service that redeclares only the folio form of getReport.
 */
package com.pridedor.folio.service.api.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.scope.IssueCostReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.scope.IssuesCostEntry;

public interface IssueCostReportService
	extends ReportService<IssueCostReportParametersEntry, IssuesCostEntry> {
	/**
	 * Redeclared with the concrete type arguments; the portfolio overload is still inherited
	 * unchanged from ReportService.
	 */
	@Override
	ServiceOutcome<IssuesCostEntry> getReport(FolioUser user, Folio folio, IssueCostReportParametersEntry manageScopeGadgetEntry);
}
