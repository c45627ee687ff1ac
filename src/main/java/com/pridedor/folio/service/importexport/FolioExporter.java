/*
 * Contract for a single export kind that builds a DataExport in the given file type for either a
 * folio or a portfolio; ExportServiceImpl selects an implementation by name and calls the overload
 * matching what it was given.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;

import java.util.Properties;

public interface FolioExporter {
    ServiceOutcome<DataExport> export(FolioUser user, Folio folio, FileType fileType, Properties reportParameters);

    ServiceOutcome<DataExport> export(FolioUser user, Portfolio portfolio, FileType fileType, Properties reportParameters);
}
