/*
 * Declares the builders for a steering committee report. One method returns the whole report for a
 * folio, and the others each build a single section (summary, cost and revenue financials, health,
 * BvA chart, baselines, time-related information) from inputs such as an earned value resolver, a
 * folio matrix and dates.
 */
package com.pridedor.folio.service.report.steering;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.web.rest.folio.BaselineEntry;
import com.pridedor.folio.web.rest.folio.overview.BvAChartEntry;
import com.pridedor.folio.web.rest.folio.overview.FinancialOverviewSectionEntry;
import com.pridedor.folio.web.rest.folio.overview.FolioTimelineEntry;
import com.pridedor.folio.web.rest.folio.overview.HealthEntry;
import com.pridedor.folio.web.rest.folio.overview.SteeringCommitteeReportEntry;
import com.pridedor.folio.web.rest.folio.overview.SummaryEntry;

import java.util.List;

import org.joda.time.LocalDate;

public interface SteeringCommitteeReportFactory {

    /**
     * SteeringCommitteeServiceImpl calls this with both dates parsed from the report parameter
     * strings and the parameter label passed unchanged.
     */
    SteeringCommitteeReportEntry getSteeringCommitteeReport(FolioUser user,
                                                            Folio folio,
                                                            LocalDate evaluationDate,
                                                            LocalDate referenceDate,
                                                            String label);

    SummaryEntry buildSummaryEntry(FolioUser user,
                                   EarnedValueResolver earnedValueResolver,
                                   FolioMatrix matrix,
                                   LocalDate referenceDate);

    /**
     * The cost and revenue financial builders take identical arguments and differ only by which
     * side they build, whereas buildBvAEntry picks the side through a CostOrRevenue argument.
     */
    FinancialOverviewSectionEntry buildCostFinancialEntry(
            FolioUser user,
            EarnedValueResolver earnedValueResolver,
            FolioMatrix matrix,
            LocalDate startDate,
            LocalDate referenceDate);

    FinancialOverviewSectionEntry buildRevenueFinancialEntry(
            FolioUser user,
            EarnedValueResolver earnedValueResolver,
            FolioMatrix matrix,
            LocalDate startDate,
            LocalDate referenceDate);

    HealthEntry buildHealthEntry(FolioUser user,
                                 FolioMatrix matrix,
                                 LocalDate referenceDate);

    /**
     * Unlike the financial builders it takes the folio itself alongside the matrix, and no earned
     * value resolver.
     */
    BvAChartEntry buildBvAEntry(FolioUser user, Folio folio, FolioMatrix matrix, CostOrRevenue costOrRevenue, LocalDate startDate, LocalDate referenceDate);

    List<BaselineEntry> buildBaselineEntries(FolioUser user, Folio folio);

    FolioTimelineEntry buildTimeRelatedInformation(FolioUser user,
                                                   EarnedValueResolver evResolver,
                                                   IFolioStatus folioStatus);
}
