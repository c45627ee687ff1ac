/*
 * Builds the earned value report for a folio or portfolio from two status views. The overall
 * status supplies the earned value of each sub-period. The filtered status, narrowed to that
 * sub-period, supplies its planned and actual payments. The selected period is split by the
 * requested frequency, and one period entry is appended per piece, in the order the splitter
 * returns them. Payments for each piece are wrapped in a sorted Payments and turned into report
 * period entries by the expenses report factory.
 */
package com.pridedor.folio.service.report.earnedvalue;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.expense.GroupingFrequencyPeriodSplitterFactory;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.expense.ExpensesReportFactory;
import com.pridedor.folio.service.expense.IdHelper;
import com.pridedor.folio.service.report.AbstractReportFactory;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.earnedvalue.EarnedValueReportPeriodEntry;
import com.pridedor.folio.web.rest.folio.report.expense.ReportPeriodEntry;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EarnedValueReportFactoryImpl extends AbstractReportFactory implements EarnedValueReportFactory {

    @Autowired private DateFormattingService datePickerHelper;
    @Autowired private ExpensesReportFactory expensesReportFactory;
    @Autowired private IdHelper idHelper;
    @Autowired private GroupingFrequencyPeriodSplitterFactory groupingFrequencyPeriodSplitterFactory;

    @Override
    public EarnedValueReportEntry createEarnedValueReport(FolioUser user, IFolio folio, EarnedValueReportParametersEntry params,
                                                          IFolioStatus overallFolioStatus, IFolioStatus filteredFolioStatus, boolean canSeeSensibleData, TempoTeamRoles roles) {
        // Delegates unchanged to the private builder, which does all the work.
        return createEarnedValueReportEntry(user, folio, params, overallFolioStatus, filteredFolioStatus, canSeeSensibleData, roles);
    }

    private EarnedValueReportEntry createEarnedValueReportEntry(FolioUser user, IFolio folio,
                                                                EarnedValueReportParametersEntry params, IFolioStatus overallFolioStatus, IFolioStatus filteredFolioStatus, boolean canSeeSensibleData,
                                                                TempoTeamRoles roles) {
        EarnedValueReportEntry earnedValueReport = new EarnedValueReportEntry(folio.getCurrencyCode());
        // The visibility flag is recomputed from the parameters and the caller's flag. This
        // adjusted value, not the raw argument, is what gets stored in the report and passed to
        // every period.
        boolean canSeeActualData = params.canSeeActualData(canSeeSensibleData);
        Period selectionPeriod = params.getSelectedPeriod(folio, datePickerHelper);

        // Baselines come from the inherited factory method and depend only on user, folio and
        // parameters, not on the status views.
        earnedValueReport.baselines = createBaseLineEntries(user, folio, params);
        earnedValueReport.canSeeSensibleData = canSeeActualData;
        earnedValueReport.from = datePickerHelper.parseDateToString(selectionPeriod.start());
        earnedValueReport.to = datePickerHelper.parseDateToString(selectionPeriod.end());
        earnedValueReport.folioName = folio.getName();
        earnedValueReport.isRevenue = params.isRevenue();

        // Each sub-period yields exactly one period entry. If the splitter returns no periods, the
        // report has header fields and no periods.
        for (Period selectedPeriod : groupingFrequencyPeriodSplitterFactory.create(params.frequency).getPeriodsFrom(selectionPeriod)) {
            // Only the filtered status is narrowed per period. Earned value is read from the
            // overall status with the period as an argument, so filters do not change it.
            IFolioStatus folioStatusForPeriod = filteredFolioStatus.forPeriod(selectedPeriod);
            earnedValueReport.addPeriod(createEarnedValueReportPeriod(
                            user,
                            selectedPeriod,
                            folio.getCurrencyCode(),
                            overallFolioStatus.getEarnedValueFor(params.getCostsOrRevenue(), selectedPeriod),
                            folioStatusForPeriod.getPlannedPayments(params.getCostsOrRevenue()),
                            folioStatusForPeriod.getActualPayments(params.getCostsOrRevenue()),
                            canSeeActualData,
                            roles)
            );
        }

        return earnedValueReport;
    }

    private EarnedValueReportPeriodEntry createEarnedValueReportPeriod(FolioUser user, Period selectedPeriod,
                                                                       String currencyCode,
                                                                       BigDecimal earnedValueForPeriod,
                                                                       List<Payment> plannedPaymentsForPeriod,
                                                                       List<Payment> allActualPayments,
                                                                       boolean canSeeSensibleData,
                                                                       TempoTeamRoles roles) {
        EarnedValueReportPeriodEntry periodEntry = new EarnedValueReportPeriodEntry(currencyCode);

        // Both display dates are formatted through the same date service used for the report's
        // from/to fields.
        periodEntry.displayFrom = datePickerHelper.parseDateToString(selectedPeriod.start());
        periodEntry.displayTo = datePickerHelper.parseDateToString(selectedPeriod.end());
        // The key is derived only from the formatted start date. Two periods whose start formats
        // to the same string would therefore get the same key.
        periodEntry.key = idHelper.generateIdFromName(periodEntry.displayFrom, false);

        // Planned and actual payments go through the identical path with the same visibility flag
        // and roles, so both entries are built the same way.
        ReportPeriodEntry budgetExpensesPeriodEntry = buildReportPeriodEntry(user, selectedPeriod, plannedPaymentsForPeriod, canSeeSensibleData, roles);
        ReportPeriodEntry actualExpensesPeriodEntry = buildReportPeriodEntry(user, selectedPeriod, allActualPayments, canSeeSensibleData, roles);

        periodEntry.setEarnedValue(earnedValueForPeriod);
        periodEntry.setPlannedExpenses(budgetExpensesPeriodEntry);
        periodEntry.setActualExpenses(actualExpensesPeriodEntry);

        return periodEntry;
    }

    private ReportPeriodEntry buildReportPeriodEntry(FolioUser user, Period selectedPeriod,
                                                     List<Payment> allBudgetedPayments, boolean canSeeSensibleData, TempoTeamRoles roles) {
        // The raw payment list is first bound to the period and sorted before the expenses factory
        // sees it.
        Payments budgetPaymentsPeriod = createPaymentPeriod(selectedPeriod, allBudgetedPayments);
        return expensesReportFactory.buildExpensesPeriodEntry(user, budgetPaymentsPeriod, canSeeSensibleData, roles);
    }

    private Payments createPaymentPeriod(Period selectedPeriod, List<Payment> allBudgetedPayments) {
        Payments budgetPaymentsPeriod = new Payments(allBudgetedPayments, selectedPeriod);
        // Sorting happens in place on the new Payments instance before it is returned.
        budgetPaymentsPeriod.sort();
        return budgetPaymentsPeriod;
    }

}
