/*
 * Contract for producing one report's DataExport for a single folio or a portfolio. It takes the
 * raw parameter string, the output file type, the caller's sensitive-data flag and the team roles;
 * ReportExportServiceImpl computes the flag before calling.
 */
package com.pridedor.folio.service.report;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.model.export.DataExport;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;

public interface ReportExporter {

	DataExport export(FolioUser user, Folio folio, String reportParameters, FileType fileType, boolean canSeeSensibleData, TempoTeamRoles teamRoles);

	DataExport export(FolioUser user, Portfolio portfolio, String reportParameters, FileType fileType, boolean canSeeSensibleData, TempoTeamRoles teamRoles);

}
