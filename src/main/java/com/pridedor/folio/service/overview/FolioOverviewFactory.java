/*
 * Declares the builders that turn a user, a folio and its computed FolioMatrix into the entry
 * objects the overview REST resources return. FolioOverviewServiceImpl first gets the matrix from
 * the budget service and then calls one builder per request. Where a builder takes a date, that
 * service passes the same date it used to evaluate the matrix.
 */
package com.pridedor.folio.service.overview;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.FolioOverviewService;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.overview.CostSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry;
import com.pridedor.folio.web.rest.folio.overview.FolioScheduleEntry;
import com.pridedor.folio.web.rest.folio.overview.PortfolioEntry;
import com.pridedor.folio.web.rest.folio.overview.ProfitEntry;
import com.pridedor.folio.web.rest.folio.overview.RevenueSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.StaffEntry;
import com.pridedor.folio.web.rest.folio.overview.StaffSummaryEntry;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;

import java.util.TreeSet;

import org.joda.time.LocalDate;

public interface FolioOverviewFactory
{
    /**
     * FolioOverviewServiceImpl calls this with a matrix computed up to the folio end date and
     * evaluated on today, passes today again as the date, and forwards the caller's options
     * unchanged.
     */
    FolioOverviewEntry buildOverviewEntry( final FolioUser user, final Folio folio, final FolioMatrix folioStatus, LocalDate today, FolioOverviewService.OverviewOptions overviewOptions );

    FolioScheduleEntry buildSchedule( FolioUser user, Folio folio, FolioMatrix folioStatus, FolioOverviewService.OverviewOptions options );

    FolioOverviewEntry.FinancialEntry buildCosts( FolioUser user, final Folio folio, final FolioMatrix folioStatus, FolioOverviewService.OverviewOptions options );

    FolioOverviewEntry.FinancialEntry buildRevenues( FolioUser user, Folio folio, FolioMatrix folioStatus, FolioOverviewService.OverviewOptions options );

    /**
     * Takes only a status, so the profit can rely only on what that status already carries.
     */
    ProfitEntry buildProfit( IFolioStatus folioStatus );

    StaffEntry buildOverviewStaff( FolioUser user, Folio folio, FolioMatrix folioMatrix, ScopeIssueStats scopeIssueStats, LocalDate today );

    /**
     * FolioOverviewServiceImpl fetches the scope issue statistics from the Jira service just
     * before calling this, and only after the matrix was built successfully.
     */
    StaffSummaryEntry buildStaff( FolioUser user, Folio folio, FolioMatrix folioMatrix, ScopeIssueStats scopeIssueStats, LocalDate today );

    /**
     * The result is a TreeSet, so portfolio entries come back sorted, and entries that compare as
     * equal are kept once.
     */
    TreeSet<PortfolioEntry> buildParentPortfolios( FolioUser user, Folio folio );

    CustomFieldGroup buildCustomFieldGroup( FolioUser arg, Folio folio );

    /**
     * No date is passed, so anything time-dependent in the summary must come from the matrix.
     */
    CostSummaryEntry buildCostSummary( final FolioUser user, final Folio folio, FolioMatrix folioMatrix );

    RevenueSummaryEntry buildRevenueSummary( final FolioUser user, final Folio folio, FolioMatrix folioMatrix );

    FolioOverviewEntry.ScopeEntry buildScopeEntry( FolioUser user, Folio folio );

    /**
     * The date should be the one the matrix was evaluated on, as FolioOverviewServiceImpl does, so
     * the summary and the matrix agree on today.
     */
    TimelineSummaryEntry buildTimelineSummary( FolioUser user, Folio folio, FolioMatrix folioMatrix, LocalDate today );
}
