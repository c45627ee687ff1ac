/*
 * Builds a profitability report by slicing one selected date range into consecutive periods and
 * pairing each period's actual costs with its actual revenues. The top-level method fills the
 * report header from the folio and parameters. It then asks a splitter chosen by the requested
 * frequency for the periods and cuts both payment sets along those same periods. Each pair becomes
 * a period entry whose revenue and expense parts are delegated to the expenses report factory,
 * after the payments are sorted.
 */
package com.pridedor.folio.service.report.profitability;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.GroupingFrequencyPeriodSplitterFactory;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.expense.ExpensesReportFactory;
import com.pridedor.folio.service.expense.IdHelper;
import com.pridedor.folio.service.report.AbstractReportFactory;
import com.pridedor.folio.web.rest.folio.report.expense.ReportPeriodEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportPeriodEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfitabilityReportFactoryImpl extends AbstractReportFactory implements ProfitabilityReportFactory {

  @Autowired
  private ExpensesReportFactory expensesReportFactory;

  @Autowired
  private IdHelper idHelper;

  @Autowired
  private GroupingFrequencyPeriodSplitterFactory groupingFrequencyPeriodSplitterFactory;

  @Override
  public ProfitabilityReportEntry createProfitabilityReport(
      FolioUser user, IFolio folio,
      ProfitabilityReportParametersEntry params,
      Payments allActualCosts,
      Payments allActualRevenues,
      boolean canSeeSensibleData,
      TempoTeamRoles roles
  ) {
    ProfitabilityReportEntry profitabilityReport = new ProfitabilityReportEntry(folio.getCurrencyCode());

    // The header's visibility flag is derived by the parameters from the caller's flag, whereas
    // the period entries below are built with the caller's flag as passed.
    boolean canSeeActualData = params.canSeeActualData(canSeeSensibleData);
    Period selectionPeriod = params.getSelectedPeriod(folio, datePickerHelper);
    profitabilityReport.from = datePickerHelper.parseDateToString(selectionPeriod.start());
    profitabilityReport.to = datePickerHelper.parseDateToString(selectionPeriod.end());
    profitabilityReport.folioName = folio.getName();
    profitabilityReport.canSeeSensibleData = canSeeActualData;

    List<Period> periods =
        groupingFrequencyPeriodSplitterFactory.create(params.frequency).getPeriodsFrom(selectionPeriod);
    // Both lists are indexed in step with periods, so index i in each refers to the same period,
    // and the loop needs both to hold at least as many elements as periods. For example, a
    // splitter returning three periods yields three period entries, added in the splitter's order.
    List<Payments> periodsCosts = allActualCosts.getPeriodsPayments(periods);
    List<Payments> periodsRevenues = allActualRevenues.getPeriodsPayments(periods);
    for (int i = 0; i < periods.size(); i++) {
      Payments periodCosts = periodsCosts.get(i);
      Payments periodRevenues = periodsRevenues.get(i);
      profitabilityReport.addPeriod(
          createReportPeriod(user, folio, periodCosts, periodRevenues, canSeeSensibleData, roles));
    }

    return profitabilityReport;
  }

  private ProfitabilityReportPeriodEntry createReportPeriod(
      FolioUser user, IFolio folio,
      Payments costs,
      Payments revenues,
      boolean canSeeSensibleData,
      TempoTeamRoles roles
  ) {
    ProfitabilityReportPeriodEntry periodEntry = new ProfitabilityReportPeriodEntry(folio.getCurrencyCode());

    // Display dates are read from the cost slice only; the revenue slice was cut along the same
    // period, so its bounds are taken to match.
    periodEntry.displayFrom = datePickerHelper.parseDateToString(costs.getStart());
    periodEntry.displayTo = datePickerHelper.parseDateToString(costs.getEnd());
    // The key is derived from the formatted start date, so two periods with the same start would
    // get the same key.
    periodEntry.key = idHelper.generateIdFromName(periodEntry.displayFrom, false);

    ReportPeriodEntry revenuePeriodEntry = buildReportPeriodEntry(user, revenues, canSeeSensibleData, roles);
    ReportPeriodEntry actualExpensesPeriodEntry = buildReportPeriodEntry(user, costs, canSeeSensibleData, roles);

    periodEntry.setRevenues(revenuePeriodEntry);
    periodEntry.setActualExpenses(actualExpensesPeriodEntry);

    return periodEntry;
  }

  private ReportPeriodEntry buildReportPeriodEntry(FolioUser user, Payments payments, boolean canSeeSensibleData,
      TempoTeamRoles roles
  ) {
    // sort() is called on the Payments object passed in, so the caller's per-period slice is
    // sorted as a side effect before the entry is built.
    payments.sort();
    return expensesReportFactory.buildExpensesPeriodEntry(user, payments, canSeeSensibleData, roles);
  }
}
