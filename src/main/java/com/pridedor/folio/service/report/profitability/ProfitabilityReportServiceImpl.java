/*
 * Serves profitability reports for a single folio and for a portfolio, each wrapped in a
 * permission helper from the base service. Both overloads follow the same order. First they return
 * the revenue-tracking errors if there are any. Then they resolve whether sensitive actual data
 * may be shown, collect actual cost and revenue payments bounded by a period, and hand them to the
 * report factory. The folio path reads the payments from the folio's expenditure matrix, the
 * portfolio path from a filtered portfolio status.
 */
package com.pridedor.folio.service.report.profitability;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.expense.matrix.ExpenditureMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.report.ProfitabilityReportService;
import com.pridedor.folio.service.report.AbstractReportService;
import com.pridedor.folio.service.report.ReportConditions;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfitabilityReportServiceImpl extends AbstractReportService implements ProfitabilityReportService {

  @Autowired
  private ProfitabilityReportFactory profitabilityReportFactory;

  @Override
  public ServiceOutcome<ProfitabilityReportEntry> getReport(
      FolioUser user,
      Folio folio,
      ProfitabilityReportParametersEntry params
  ) {
    return doWithUserWithFolioBrowsePermission(user, folio, () -> {
      // Returns an outcome carrying these errors and no report value, before any payment data is
      // loaded.
      ErrorCollection errorCollection = ReportConditions.requiresRevenueTracking(user, folio);
      if (errorCollection.hasAnyErrors()) {
        return ServiceOutcomeImpl.from(errorCollection, null);
      }

      boolean canSeeSensibleData =
          canSeeSensibleData(user, folio, ExpenditureCollectionType.ACTUAL, params.hideSensibleData);
      // The matrix is fetched with the request parameters and also supplies the period used to
      // bound both payment sets below.
      FolioMatrix folioMatrix = getFolioExpenditureMatrix(user, folio, params);

      ExpenditureMatrix costMatrixForPeriod = folioMatrix.getCostMatrix();
      ExpenditureMatrix revenueMatrixForPeriod = folioMatrix.getRevenueMatrix();

      // Both payment sets are bounded by the matrix's own period rather than the parameters'
      // selected period; the factory later splits them by the selected period.
      Payments actualCosts = new Payments(costMatrixForPeriod.getAllActualPayments(), folioMatrix.getPeriod());
      Payments actualRevenues = new Payments(revenueMatrixForPeriod.getAllActualPayments(), folioMatrix.getPeriod());
      return ServiceOutcomeImpl.ok(profitabilityReportFactory
          .createProfitabilityReport(user, folio, params, actualCosts, actualRevenues, canSeeSensibleData,
              getTeamRoles(user)));
    });
  }

  @Override
  public ServiceOutcome<ProfitabilityReportEntry> getReport(
      FolioUser user,
      Portfolio portfolio,
      ProfitabilityReportParametersEntry params
  ) {
    // This wrapper takes only the user, unlike the folio overload's, which also receives the
    // folio.
    return doWithUserWithAccessFolioPermission(user, () -> {
      ErrorCollection errorCollection = ReportConditions.requiresRevenueTracking(user, portfolio);
      if (errorCollection.hasAnyErrors()) {
        return ServiceOutcomeImpl.from(errorCollection, null);
      }

      boolean canSeeSensibleData =
          canSeeSensibleData(user, portfolio, ExpenditureCollectionType.ACTUAL, params.hideSensibleData);
      Period selectedPeriod = params.getSelectedPeriod(portfolio, datePickerHelper);

      IFolioStatus filteredPortfolioStatus = getPortfolioStatus(user, portfolio, params);
      // Here both payment sets are bounded by the parameters' selected period, computed for the
      // portfolio just above.
      Payments actualCosts = new Payments(filteredPortfolioStatus.getActualPayments(CostOrRevenue.COSTS), selectedPeriod);
      Payments actualRevenues = new Payments(filteredPortfolioStatus.getActualPayments(CostOrRevenue.REVENUES), selectedPeriod);

      return ServiceOutcomeImpl.ok(profitabilityReportFactory
          .createProfitabilityReport(user, portfolio, params, actualCosts, actualRevenues, canSeeSensibleData,
              getTeamRoles(user))
      );
    });
  }
}
