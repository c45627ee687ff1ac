/*
 * Contract for turning a folio's planned and actual payments into the budget-vs-actual report
 * entry, guided by the report parameters. The caller's sensitive-data permission and team roles
 * are passed through.
 */
package com.pridedor.folio.service.report.bva;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.bva.BudgetVsActualReportParamEntry;
import com.pridedor.folio.web.rest.folio.report.bva.BvaReportEntry;

public interface BudgetVsActualReportFactory {

    BvaReportEntry buildBvaReportEntry(FolioUser user, IFolio folio, BudgetVsActualReportParamEntry reportParameters,
                                       Payments selectedPlannedPayments, Payments selectedActualPayments,
                                       boolean canSeeSensitiveData, TempoTeamRoles roles);
}
