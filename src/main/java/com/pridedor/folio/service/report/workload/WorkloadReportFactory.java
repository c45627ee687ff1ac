/*
 * Declares the two builders of a workload report entry. One builds from a single folio's
 * WorkloadMatrix, and the other builds for a portfolio from a WorkloadMatrices, whose global
 * matrix spans every matrix it was given. Both also take the user, the request parameters and the
 * team roles.
 */
package com.pridedor.folio.service.report.workload;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.member.WorkloadMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadReportEntry;

public interface WorkloadReportFactory {

    WorkloadReportEntry buildFolioWorkloadReportEntry(FolioUser user, Folio folio, WorkloadParameterEntry reportParameters, WorkloadMatrix workloadMatrix, TempoTeamRoles roles);

    WorkloadReportEntry buildPortfolioWorkloadReportEntry(FolioUser user, Portfolio portfolio, WorkloadParameterEntry reportParameters, WorkloadMatrices workloadMatrices, TempoTeamRoles roles);
}
