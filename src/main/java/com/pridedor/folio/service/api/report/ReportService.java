/*
 * The generic contract for every report service here: P is the parameter entry type and R the
 * report entry returned. Each report can be built for a Folio or for a Portfolio.
 */
package com.pridedor.folio.service.api.report;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;

public interface ReportService<P, R> {
	ServiceOutcome<R> getReport(FolioUser folioUser, Folio folio, P reportParametersEntry);
	ServiceOutcome<R> getReport(FolioUser folioUser, Portfolio portfolio, P reportParametersEntry);
}
