/*
 * Contract for turning already-collected actual cost and revenue payments of a folio or portfolio
 * into a profitability report entry, given the request parameters, the viewer's sensitive-data
 * visibility and their team roles.
 */
package com.pridedor.folio.service.report.profitability;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;

public interface ProfitabilityReportFactory {

  ProfitabilityReportEntry createProfitabilityReport(
      FolioUser user, IFolio folio,
      ProfitabilityReportParametersEntry params,
      Payments allActualCosts,
      Payments allActualRevenues,
      boolean canSeeSensibleData,
      TempoTeamRoles roles
  );
}
