/*
 * Builds the REST overview of a portfolio, plus its separate timeline, cost, revenue and staff
 * summaries, for a given user and evaluation date. Each public builder first obtains a
 * PortfolioStatus through getPortfolioStatus, then fills a fresh entry from that status and the
 * Portfolio. Private helpers build the schedule, financial, per-folio, staff and parent-portfolio
 * parts. buildPortfolioOverviewEntry computes the status once and hands it to every helper it
 * calls, while each summary method fetches its own. Currency, comments, profit, parsing, logging
 * and the Jira queries come from the FolioStatusOverviewFactory base class.
 */
package com.pridedor.folio.service.portfolio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.PortfolioOverviewService;
import com.pridedor.folio.service.expense.FolioMatrixFactory;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.overview.FolioStatusOverviewFactory;
import com.pridedor.folio.service.team.PlanService;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;
import com.pridedor.folio.web.rest.folio.overview.PortfolioEntry;
import com.pridedor.folio.web.rest.folio.overview.ProfitEntry;
import com.pridedor.folio.web.rest.folio.overview.TimelineSummaryEntry;
import com.pridedor.folio.web.rest.portfolio.overview.PortfolioOverviewEntry;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This is a Spring service, so the collaborators below are field-injected after the bean is
 * constructed.
 */
@Service
public class PortfolioOverviewFactoryImpl extends FolioStatusOverviewFactory implements PortfolioOverviewFactory {

    /**
     * Source of every PortfolioStatus used here, reached only through getPortfolioStatus.
     */
    @Autowired
    private FolioMatrixFactory expenditureMatrixFactory;

    /**
     * Used only to find the portfolios that contain a given portfolio.
     */
    @Autowired
    private PortfolioDao portfolioDao;

    /**
     * Supplies the planned effort shown in the staff summary.
     */
    @Autowired
    private PlanService planService;

    /**
     * Gives the user's amount format, which is passed to every PortfolioStaffEntry built here.
     */
    @Autowired
    private AmountFormatFactory amountFormatFactory;

    /**
     * Id, name, status on the evaluation date, currency and color are always filled. Every other
     * part is filled only when its option is on; parts that are off keep whatever the new entry
     * holds. The status is computed first, even when no option needs it.
     */
    @Override
    public PortfolioOverviewEntry buildPortfolioOverviewEntry(FolioUser user, Portfolio portfolio, LocalDate evaluationDate, PortfolioOverviewService.PortfolioOverviewOptions overviewOptions) {
        PortfolioStatus portfolioStatus = getPortfolioStatus(user, portfolio, evaluationDate);
        PortfolioOverviewEntry entry = new PortfolioOverviewEntry();
        entry.id = portfolio.getId();
        entry.name = portfolio.getName();
        entry.status = portfolio.getStatusOn(evaluationDate);
        entry.currency = buildCurrencyEntry(portfolio);
        entry.color = portfolio.getColor();


        if (overviewOptions.includeProgress()) {
            entry.startDate = parse(portfolio.getStartDate());
            entry.endDate = parse(portfolio.getEndDate());
            entry.completionRatio = portfolioStatus.getCompletionIndexAsOf(evaluationDate).getValue();
        }
        if (overviewOptions.includeSchedule()) {
            entry.schedule = buildSchedule(portfolioStatus);
        }
        if (overviewOptions.includeSubFolios()) {
            entry.folios = buildFolioEntries(portfolioStatus, evaluationDate);
        }
        if (overviewOptions.includeCosts()) {
            entry.costs = buildFinancials(portfolioStatus, CostOrRevenue.COSTS, overviewOptions);
        }
        // Revenue and profit follow three cases. A portfolio with revenue gets computed entries.
        // An empty portfolio gets placeholder empty entries. Any other portfolio leaves both
        // fields untouched, so a cost-only portfolio that holds folios shows neither.
        if (portfolio.isWithRevenue()) {
            if (overviewOptions.includeRevenues()) {
                entry.revenues = buildFinancials(portfolioStatus, CostOrRevenue.REVENUES, overviewOptions);
            }
            if (overviewOptions.includeProfits()) {
                entry.profits = buildProfit(portfolioStatus);
            }
        } else if (portfolio.isEmpty()) {
            if (overviewOptions.includeRevenues()) {
                entry.revenues = FolioOverviewEntry.FinancialEntryBuilder.anEmptyFinancialEntryFor(portfolioStatus, CostOrRevenue.REVENUES).build();
            }
            if (overviewOptions.includeProfits()) {
                entry.profits = ProfitEntry.anEmptyProfitEntry();
            }
        }


        // The staff part is skipped when the status has no portfolio staff, even if the option
        // asks for it.
        if (overviewOptions.includeStaff() && portfolioStatus.getPortfolioStaff() != null) {
            entry.staff = buildStaffEntry(user, portfolioStatus, evaluationDate);
        }
        if (overviewOptions.includeAdditionalInfo()) {
            entry.description = portfolio.getDescription();
            // Parents are looked up for the portfolio held by the status, not for the argument.
            entry.parentPortfolios = buildParentPortfoliosEntry(portfolioStatus.getPortfolio());
        }
        if (overviewOptions.includeNotes()) {
            entry.comments = buildCommentEntries(user, portfolio, CommentType.SUMMARY);
        }
        return entry;
    }


    /**
     * Picks the fullest form the options allow. With financials on, it builds a complete entry,
     * adding actual, planned and earned series and an estimated completion date when the trend
     * option is also on. With only traffic lights on, it builds an entry carrying just the cost
     * indices. Otherwise it returns null, which the caller stores. The trend option has no effect
     * without includeFinancials.
     */
    private FolioOverviewEntry.FinancialEntry buildFinancials(PortfolioStatus portfolioStatus, CostOrRevenue costOrRevenue, PortfolioOverviewService.PortfolioOverviewOptions overviewOptions) {
        if (overviewOptions.includeFinancials()) {
            FolioOverviewEntry.FinancialEntryBuilder financialEntryBuilder = FolioOverviewEntry.FinancialEntryBuilder.aCompleteFinancialEntryFor(portfolioStatus, costOrRevenue);
            if (overviewOptions.includeFinancialsTrend()) {
                financialEntryBuilder = financialEntryBuilder.withActualOverTime().withPlannedOverTime().withEarnedOverTime().withEstimatedCompletionDate();
            }
            return financialEntryBuilder.build();
        } else if (overviewOptions.includeTrafficLights()) {
            return FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor(portfolioStatus, costOrRevenue).withAllCostIndices().build();
        }
        return null;
    }

    /**
     * Fetches a status for the date and hands the timeline to the base-class builder.
     */
    @Override
    public TimelineSummaryEntry buildTimelineSummary(FolioUser user, Portfolio portfolio, LocalDate evaluationDate) {
        return buildTimelineSummaryEntry(user, getPortfolioStatus(user, portfolio, evaluationDate), evaluationDate);
    }

    @Override
    public PortfolioOverviewEntry.FinancialSummaryEntry buildCostSummary(FolioUser user, Portfolio portfolio, LocalDate evaluationDate) {
        return buildFinancialSummaryEntry(user, portfolio, evaluationDate, CostOrRevenue.COSTS);
    }

    @Override
    public PortfolioOverviewEntry.FinancialSummaryEntry buildRevenueSummary(FolioUser user, Portfolio portfolio, LocalDate evaluationDate) {
        return buildFinancialSummaryEntry(user, portfolio, evaluationDate, CostOrRevenue.REVENUES);
    }

    @Override
    public PortfolioOverviewEntry.StaffSummaryEntry buildStaffSummary(FolioUser user, Portfolio portfolio, LocalDate evaluationDate) {
        return buildStaffSummaryEntry(user, portfolio, evaluationDate);
    }

    /**
     * Combines the portfolio status, Jira issue statistics and planned effort into one entry; the
     * remaining estimates are scaled to two decimals.
     */
    private PortfolioOverviewEntry.StaffSummaryEntry buildStaffSummaryEntry(FolioUser user, Portfolio portfolio, LocalDate evaluationDate) {
        PortfolioStatus portfolioStatus = getPortfolioStatus(user, portfolio, evaluationDate);
        PortfolioScopeIssueStats portfolioScopeIssueStats = jiraService.getScopeIssueStats(user, portfolio);


        PortfolioOverviewEntry.StaffSummaryEntry staffSummaryEntry = new PortfolioOverviewEntry.StaffSummaryEntry();
        staffSummaryEntry.comments = buildCommentEntries(user, portfolio, CommentType.STAFF);
        staffSummaryEntry.currency = buildCurrencyEntry(portfolio);
        staffSummaryEntry.staff = new PortfolioOverviewEntry.PortfolioStaffEntry(user, portfolioStatus, evaluationDate, amountFormatFactory.createAmountFormat(user));
        staffSummaryEntry.staff.remainingEstimate = MathUtils.scaled(portfolioScopeIssueStats.getTotalRemainingEstimates(), 2, BigDecimal.ZERO);
        staffSummaryEntry.staff.assignedRemainingEstimate = MathUtils.scaled(portfolioScopeIssueStats.getTotalAssignedRemainingEstimates(), 2, BigDecimal.ZERO);
        staffSummaryEntry.staff.navigatorUrl = jiraService.buildQueryStringFor(user, portfolio, true);
        staffSummaryEntry.staff.assignedUrl = jiraService.buildQueryStringForAssignedIssues(user, portfolio, true);
        staffSummaryEntry.staff.unassignedUrl = jiraService.buildQueryStringForAssignee(user, portfolio, null, true);
        ServiceOutcome<BigDecimal> plannedEffort = planService.getPlannedEffort(user, portfolio, evaluationDate);
        // An invalid outcome is only logged; its value is still read below, so the entry is built
        // either way.
        if (!plannedEffort.isValid()) {
            logError(plannedEffort.getErrorCollection().getErrorMessages().toString());
        }
        staffSummaryEntry.staff.plannedEffortFromToday = plannedEffort.get();
        staffSummaryEntry.staff.remainingPlannedEffort = portfolioStatus.getRemainingBudgetedEffort();
        return staffSummaryEntry;
    }


    /**
     * For COSTS, only costs get the complete entry with known future actuals, and revenues and
     * profits stay untouched. For any other value, costs shrink to actual plus known future
     * actual, revenues get the complete entry, and profit is added. Either way, the per-folio rows
     * and the comment type follow the chosen kind.
     */
    private PortfolioOverviewEntry.FinancialSummaryEntry buildFinancialSummaryEntry(FolioUser user, Portfolio portfolio, LocalDate evaluationDate, CostOrRevenue costOrRevenue) {
        PortfolioStatus portfolioStatus = getPortfolioStatus(user, portfolio, evaluationDate);
        PortfolioOverviewEntry.FinancialSummaryEntry financialSummaryEntry = new PortfolioOverviewEntry.FinancialSummaryEntry();
        financialSummaryEntry.currency = buildCurrencyEntry(portfolio);
        if (costOrRevenue == CostOrRevenue.COSTS) {
            financialSummaryEntry.costs = FolioOverviewEntry.FinancialEntryBuilder.aCompleteFinancialEntryFor(portfolioStatus, costOrRevenue).withKnownFutureActual().build();
        } else {
            financialSummaryEntry.costs = FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor(portfolioStatus, CostOrRevenue.COSTS).withActual().withKnownFutureActual().build();
            financialSummaryEntry.revenues = FolioOverviewEntry.FinancialEntryBuilder.aCompleteFinancialEntryFor(portfolioStatus, costOrRevenue).withKnownFutureActual().build();

            financialSummaryEntry.profits = buildProfit(portfolioStatus);
        }
        financialSummaryEntry.folios = buildFolioFinancialEntries(portfolioStatus, costOrRevenue);
        financialSummaryEntry.comments = buildCommentEntries(user, portfolio, CommentType.from(costOrRevenue));
        return financialSummaryEntry;
    }

    /**
     * Builds one row per folio status, each holding only the chosen kind, so cost rows leave
     * revenue unset and revenue rows leave cost unset. Rows are sorted by name before they are
     * returned.
     */
    private List<PortfolioOverviewEntry.FolioEntry> buildFolioFinancialEntries(PortfolioStatus portfolioStatus, CostOrRevenue costOrRevenue) {
        List<PortfolioOverviewEntry.FolioEntry> folios = Lists.newArrayList();
        for (IFolioStatus folioStatus : portfolioStatus.getFolioStatuses()) {
            PortfolioOverviewEntry.FolioEntry entry = new PortfolioOverviewEntry.FolioEntry();
            entry.id = folioStatus.getFolio().getId();
            entry.folioType = LinkContextEntry.FolioType.ofFolio(folioStatus.getFolio());
            entry.color = folioStatus.getFolio().getColor();
            entry.name = folioStatus.getFolio().getName();

            // Each row uses the folio's rate taken forToday, since no evaluation date reaches this
            // method.
            BigDecimal exchangeRate = portfolioStatus.getCurrencyRatesFor(folioStatus.getFolio()).forToday();
            FolioOverviewEntry.FinancialEntry folioFinancialEntry
                    = FolioOverviewEntry.FinancialEntryBuilder.aFinancialEntryFor(folioStatus, costOrRevenue, exchangeRate).withPlanned().withActualToDate().withCurrentEarnedValue().build();

            if (costOrRevenue == CostOrRevenue.COSTS) {
                entry.cost = folioFinancialEntry;
            } else {
                entry.revenue = folioFinancialEntry;
            }

            folios.add(entry);
        }
        Collections.sort(folios, PortfolioOverviewEntry.FolioEntry.byNameComparator);
        return folios;
    }


    /**
     * Takes an IFolioStatus so that a portfolio status fits here; days ahead of schedule are
     * scaled to zero decimals, giving a whole number.
     */
    private PortfolioOverviewEntry.PortfolioScheduleEntry buildSchedule(IFolioStatus portfolioStatus) {
        PortfolioOverviewEntry.PortfolioScheduleEntry entry = new PortfolioOverviewEntry.PortfolioScheduleEntry();
        entry.totalWorkingDays = portfolioStatus.getTotalWorkingDays();
        entry.remainingDays = portfolioStatus.getRemainingDays();
        entry.timeEstimateToCompletionDays = getTimeEstimateToCompletionDays(portfolioStatus);
        entry.behindSchedule = portfolioStatus.isBehindSchedule();
        entry.daysAheadSchedule = MathUtils.scaled(portfolioStatus.getDaysAheadSchedule(), 0);
        return entry;
    }

    /**
     * This base-class hook is answered with the same schedule the overview builds, so the timeline
     * and the overview agree.
     */
    @Override
    protected PortfolioOverviewEntry.PortfolioScheduleEntry buildScheduleForTimeline(IFolioStatus portfolioStatus) {
        return buildSchedule(portfolioStatus);
    }

    /**
     * Walks the folios held by the status's portfolio, rather than the status list the financial
     * rows use. Each row gets dates, flags, completion ratio, schedule and a weight always taken
     * on costs, and the rows are then sorted by name.
     */
    private List<PortfolioOverviewEntry.FolioEntry> buildFolioEntries(PortfolioStatus portfolioStatus, LocalDate evaluationDate) {
        List<PortfolioOverviewEntry.FolioEntry> folios = Lists.newArrayList();

        for (IFolio folio : portfolioStatus.getPortfolio().getFolios()) {
            PortfolioOverviewEntry.FolioEntry entry = new PortfolioOverviewEntry.FolioEntry();
            entry.id = folio.getId();
            entry.folioType = LinkContextEntry.FolioType.ofFolio(folio);
            entry.name = folio.getName();
            entry.startDate = parse(folio.getStartDate());
            entry.endDate = parse(folio.getEndDate());
            entry.status = folio.getStatusOn(evaluationDate);
            entry.withRevenue = folio.isWithRevenue();
            entry.withEarned = folio.isWithEarned();
            entry.completionRatio = portfolioStatus.getCompletionRatioOf(folio);
            entry.schedule = buildFolioScheduleEntry(folio, portfolioStatus);
            entry.weight = portfolioStatus.getWeigthFor(folio, CostOrRevenue.COSTS);
            entry.color = folio.getColor();
            folios.add(entry);
        }

        Collections.sort(folios, PortfolioOverviewEntry.FolioEntry.byNameComparator);
        return folios;
    }

    /**
     * A folio that is neither pending nor closed shows its estimated completion date on costs and
     * the over-budget flag from the status. A pending or closed folio shows its end date and is
     * never marked over budget. The day counts come from the folio's own status.
     */
    private PortfolioOverviewEntry.FolioScheduleEntry buildFolioScheduleEntry(IFolio folio, PortfolioStatus portfolioStatus) {
        IFolioStatus folioStatus = portfolioStatus.getFolioStatus(folio);
        PortfolioOverviewEntry.FolioScheduleEntry entry = new PortfolioOverviewEntry.FolioScheduleEntry();
        entry.totalWorkingDays = folioStatus.getTotalWorkingDays();
        entry.remainingDays = folioStatus.getRemainingDays();
        entry.timeEstimateToCompletionDays = getTimeEstimateToCompletionDays(folioStatus);
        entry.behindSchedule = folioStatus.isBehindSchedule();
        entry.daysAheadSchedule = MathUtils.scaled(folioStatus.getDaysAheadSchedule(), 0);
        if (!folio.isPending() && !folio.isClosed()) {
            entry.etcDate = datePickerHelper.parseDateToString(portfolioStatus.getEstimatedCompletionDate(folio, CostOrRevenue.COSTS));
            entry.overBudget = portfolioStatus.isOverBudget(folio);
        } else {
            entry.etcDate = datePickerHelper.parseDateToString(folio.getEndDate());
            entry.overBudget = false;
        }
        return entry;
    }


    private PortfolioOverviewEntry.PortfolioStaffEntry buildStaffEntry(FolioUser user, PortfolioStatus portfolioStatus, LocalDate evaluationDate) {
        return new PortfolioOverviewEntry.PortfolioStaffEntry(user, portfolioStatus, evaluationDate, amountFormatFactory.createAmountFormat(user));
    }


    /**
     * The TreeSet orders parents by name and judges sameness by that comparator, so of two parents
     * it ranks equal, only the first one added is kept.
     */
    private TreeSet<PortfolioEntry> buildParentPortfoliosEntry(Portfolio portfolio) {
        TreeSet<PortfolioEntry> portfolioEntries = new TreeSet<PortfolioEntry>(PortfolioEntry.byNameComparator);
        for (Portfolio parentPortfolio : portfolioDao.findByChildPortfolio(portfolio)) {
            portfolioEntries.add(new PortfolioEntry(parentPortfolio));
        }
        return portfolioEntries;
    }

    /**
     * The single place a status is made; each call asks the matrix factory again, passing the user
     * and date through.
     */
    private PortfolioStatus getPortfolioStatus(FolioUser user, Portfolio portfolio, LocalDate evaluationDate) {
        return expenditureMatrixFactory.getPortfolioStatus(user, portfolio, evaluationDate);
    }


}
