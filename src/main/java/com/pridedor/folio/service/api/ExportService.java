/*
 * Declares report export for either a Folio or a Portfolio. The report is chosen by id and a
 * renderer name, and print options are passed as Properties. Both forms return a DataExport in a
 * ServiceOutcome.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;

import java.util.Properties;

public interface ExportService {

    ServiceOutcome<DataExport> exportReport(FolioUser user, Folio folio, String reportId, String renderer, Properties print);

    ServiceOutcome<DataExport> exportReport(FolioUser user, Portfolio portfolio, String reportId, String renderer, Properties print);
}
