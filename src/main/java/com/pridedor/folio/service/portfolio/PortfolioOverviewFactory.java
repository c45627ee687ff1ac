/*
 * Declares the builders behind a portfolio overview. One full entry is shaped by
 * PortfolioOverviewOptions, and separate timeline, cost, revenue and staff summaries can be asked
 * for one at a time. Every method takes the viewing FolioUser, the Portfolio and an evaluation
 * date.
 */
package com.pridedor.folio.service.portfolio;

import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.PortfolioOverviewService;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioOverviewEntry;

import org.joda.time.LocalDate;

public interface PortfolioOverviewFactory
{
    PortfolioOverviewEntry buildPortfolioOverviewEntry(FolioUser user,
                                                               Portfolio portfolio,
                                                               LocalDate evaluationDate,
                                                               PortfolioOverviewService.PortfolioOverviewOptions overviewOptions);

    TimelineSummaryEntry buildTimelineSummary(FolioUser user, Portfolio portfolio, LocalDate evaluationDate);

    PortfolioOverviewEntry.FinancialSummaryEntry buildCostSummary(FolioUser user, Portfolio portfolio, LocalDate evaluationDate);

    PortfolioOverviewEntry.FinancialSummaryEntry buildRevenueSummary(FolioUser user, Portfolio portfolio, LocalDate evaluationDate);

    PortfolioOverviewEntry.StaffSummaryEntry buildStaffSummary(FolioUser user, Portfolio portfolio, LocalDate evaluationDate);
}
