/*
 * Contract for writing a report into an Apache POI workbook, generic over the parameter type P and
 * the result type R. Styles are set up through initializeStyles, report content through
 * exportReport, and a summary of the parameters through the folio and portfolio overloads of
 * exportReportParameters.
 */
package com.pridedor.folio.service.report;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;

import org.apache.poi.ss.usermodel.Workbook;

public interface ExcelReportExporter<P, R> {

	void initializeStyles(Workbook workbook);

	void exportReport(FolioUser user, IFolio folio, P reportParameters, R reportResult, Workbook excelWorkbook, boolean hideSensibleData, TempoTeamRoles teamRoles);

	void exportReportParameters(FolioUser user, Folio folio, P reportParameters, R reportResult, Workbook excelWorkbook, TempoTeamRoles teamRoles);
	
	void exportReportParameters(FolioUser user, Portfolio portfolio, P reportParameters, R reportResult, Workbook excelWorkbook, TempoTeamRoles teamRoles);

}
