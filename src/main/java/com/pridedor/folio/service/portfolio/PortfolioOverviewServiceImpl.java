/*
 * Serves a portfolio's overview and its cost, revenue, staff and timeline summaries for a user on
 * an evaluation date. Each public method hands an anonymous PortfolioCommand to
 * buildEntryForPortfolio. That method runs inside doWithUserWithAccessFolioPermission, loads the
 * portfolio with its associated folios and checks that the user can view it. Only after that does
 * the command call PortfolioOverviewFactory. Lookup failures come back as an error outcome and
 * never reach the factory.
 */
package com.pridedor.folio.service.portfolio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.PortfolioHistoryService;
import com.pridedor.folio.service.api.PortfolioOverviewService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioOverviewEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioOverviewEntry.FinancialSummaryEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioOverviewEntry.StaffSummaryEntry;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

public class PortfolioOverviewServiceImpl extends AbstractResultService implements PortfolioOverviewService {
    /**
     * One building step, applied to a portfolio that is already loaded and viewable. It may throw,
     * and the exception travels up through the CommandWithReturn that buildEntryForPortfolio
     * passes to doWithUserWithAccessFolioPermission.
     */
    private interface PortfolioCommand<T> {
        ServiceOutcome<T> execute(Portfolio portfolio) throws Exception;
    }

    @Autowired
    private PortfolioDao portfolioDao;

    @Autowired
    private PortfolioHistoryService portfolioHistoryService;

    @Autowired
    private PortfolioOverviewFactory portfolioOverviewFactory;

    @Override
    public ServiceOutcome<PortfolioOverviewEntry> getPortfolioOverviewEntry(FolioUser user, Long portfolioId, LocalDate evaluationDate, PortfolioOverviewOptions overviewOptions) {
        return buildEntryForPortfolio(user, portfolioId, new PortfolioCommand<PortfolioOverviewEntry>() {
            @Override
            public ServiceOutcome<PortfolioOverviewEntry> execute(Portfolio portfolio) throws Exception {
                // Only the full overview records the visit in portfolio history. It runs before
                // the factory call, so a build that throws still leaves the entry stored. It is
                // reached only after getVisiblePortfolio succeeded, so nothing is stored for a
                // missing or hidden portfolio.
                portfolioHistoryService.storePortfolio(user, portfolioId);
                return ServiceOutcomeImpl.ok(portfolioOverviewFactory.buildPortfolioOverviewEntry(user, portfolio, evaluationDate, overviewOptions));
            }
        });
    }

    @Override
    public ServiceOutcome<FinancialSummaryEntry> getCostSummaryFor(FolioUser user, Long portfolioId, LocalDate evaluationDate) {
        return buildEntryForPortfolio(user, portfolioId, new PortfolioCommand<FinancialSummaryEntry>() {
            @Override
            public ServiceOutcome<FinancialSummaryEntry> execute(Portfolio portfolio) throws Exception {
                // The summary getters differ only in the factory method they call, and none of
                // them touch portfolio history.
                FinancialSummaryEntry costStructureEntry = portfolioOverviewFactory.buildCostSummary(user, portfolio, evaluationDate);
                return ServiceOutcomeImpl.ok(costStructureEntry);
            }
        });
    }

    @Override
    public ServiceOutcome<FinancialSummaryEntry> getRevenueSummaryFor(FolioUser user, Long portfolioId, LocalDate evaluationDate) {
        return buildEntryForPortfolio(user, portfolioId, new PortfolioCommand<FinancialSummaryEntry>() {
            @Override
            public ServiceOutcome<FinancialSummaryEntry> execute(Portfolio portfolio) throws Exception {
                FinancialSummaryEntry revenueStructureEntry = portfolioOverviewFactory.buildRevenueSummary(user, portfolio, evaluationDate);
                return ServiceOutcomeImpl.ok(revenueStructureEntry);
            }
        });
    }

    @Override
    public ServiceOutcome<StaffSummaryEntry> getStaffSummaryFor(FolioUser user, Long portfolioId, LocalDate evaluationDate) {
        return buildEntryForPortfolio(user, portfolioId, new PortfolioCommand<StaffSummaryEntry>() {
            @Override
            public ServiceOutcome<StaffSummaryEntry> execute(Portfolio portfolio) throws Exception {
                StaffSummaryEntry staffSummaryEntry = portfolioOverviewFactory.buildStaffSummary(user, portfolio, evaluationDate);
                return ServiceOutcomeImpl.ok(staffSummaryEntry);
            }
        });
    }

    @Override
    public ServiceOutcome<TimelineSummaryEntry> getTimelineSummaryFor(FolioUser user, Long portfolioId, LocalDate evaluationDate) {
        return buildEntryForPortfolio(user, portfolioId, new PortfolioCommand<TimelineSummaryEntry>() {
            @Override
            public ServiceOutcome<TimelineSummaryEntry> execute(Portfolio portfolio) throws Exception {
                TimelineSummaryEntry timelineEntry = portfolioOverviewFactory.buildTimelineSummary(user, portfolio, evaluationDate);
                return ServiceOutcomeImpl.ok(timelineEntry);
            }
        });
    }

    /**
     * Shared pipeline for every public getter: resolve the portfolio and stop on failure;
     * otherwise run the command and copy its errors and value into a new outcome of the same type.
     */
    private <T> ServiceOutcome<T> buildEntryForPortfolio(final FolioUser user, Long portfolioId, final PortfolioCommand<T> portfolioCommand) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<T>>() {
            @Override
            public ServiceOutcome<T> execute() throws Exception {
                ServiceOutcome<Portfolio> portfolioServiceOutcome = getVisiblePortfolio(user, portfolioId);
                if (!portfolioServiceOutcome.isValid()) {
                    // The lookup errors, including the NOT_FOUND reason, are carried over with a
                    // null value, so the command never runs for a missing or hidden portfolio.
                    return ServiceOutcomeImpl.from(portfolioServiceOutcome.getErrorCollection(), null);
                }
                ServiceOutcome<T> execute = portfolioCommand.execute(portfolioServiceOutcome.get());
                return ServiceOutcomeImpl.from(execute.getErrorCollection(), execute.get());
            }
        });
    }

    /**
     * Makes its own doWithUserWithAccessFolioPermission call, so the lookup is wrapped again even
     * when buildEntryForPortfolio calls it.
     */
    private ServiceOutcome<Portfolio> getVisiblePortfolio(final FolioUser user, final Long portfolioId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Portfolio>>() {
            @Override
            public ServiceOutcome<Portfolio> execute() throws Exception {
                Portfolio portfolio = portfolioDao.loadWithAssociatedFolios(user, portfolioId);
                // A portfolio that does not exist and one the user may not view return the same
                // NOT_FOUND message, so callers cannot tell the two apart.
                if (portfolio != null && user.canView(portfolio)) {
                    return ServiceOutcomeImpl.ok(portfolio);
                } else {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.portfolio.error.none"), ErrorCollection.Reason.NOT_FOUND);
                }
            }
        });
    }
}
