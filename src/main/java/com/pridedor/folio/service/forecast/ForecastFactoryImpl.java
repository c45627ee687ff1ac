/*
 * Assembles the forecast REST entries from already computed matrices. Each forecast entry pairs a
 * shared part (id, name, project versions, reference day, team size) with a cost part built from
 * either a folio's FolioMatrix or a portfolio's PortfolioStatus. The cost part is driven by the
 * CostOrRevenue choice, and for REVENUES it also carries the COSTS series as a reference.
 * Earned-value series and the CPI and SPI index entries are added only when the folio or portfolio
 * is with earned. The simulator entry always reads the cost matrix.
 */
package com.pridedor.folio.service.forecast;

import com.atlassian.jira.project.version.Version;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.matrix.EVMMatrix;
import com.pridedor.folio.model.expense.matrix.ExpenditureMatrix;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.folio.EarnedValueResolverProvider;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.web.rest.folio.forecast.CostEntry;
import com.pridedor.folio.web.rest.folio.forecast.ForecastBasicEntry;
import com.pridedor.folio.web.rest.folio.forecast.ForecastEntry;
import com.pridedor.folio.web.rest.folio.forecast.ForecastExpenditureEntry;
import com.pridedor.folio.web.rest.folio.forecast.ProjectVersionEntry;
import com.pridedor.folio.web.rest.folio.forecast.SimulatorEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.CPIIndexEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.SPIIndexEntry;
import com.pridedor.platform.api.project.ProjectAvatarService;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.pridedor.folio.model.CostOrRevenue.COSTS;
import static com.pridedor.folio.model.CostOrRevenue.REVENUES;
import static com.pridedor.folio.model.indexes.IndexType.CPI;
import static com.pridedor.folio.model.indexes.IndexType.SPI;
import static com.pridedor.folio.util.calendaring.DateUtils.toDate;
import static com.pridedor.folio.util.calendaring.TimeUtils.today;
import static com.pridedor.folio.util.math.MathUtils.HUNDRED;
import static com.pridedor.folio.util.math.MathUtils.divide;
import static com.pridedor.folio.web.rest.folio.forecast.ProjectVersionEntry.create;
import static java.math.BigDecimal.ZERO;
import static java.math.BigDecimal.valueOf;

@Service
public class ForecastFactoryImpl extends AbstractFactory implements ForecastFactory {

    /**
     * Passed to ProjectVersionEntry.create for every version listed in a shared entry.
     */
    @Autowired
    private ProjectAvatarService avatarService;

    /**
     * Resolves, per user and folio, the earned-value measure whose localized name is shown for
     * folios with earned.
     */
    @Autowired
    private EarnedValueResolverProvider earnedValueResolverProvider;

    /**
     * Builds the user's amount format, which the CPI and SPI index entries get through their
     * labels helper.
     */
    @Autowired
    private AmountFormatFactory amountFormatFactory;

    /**
     * Builds the shared part first so the earned-value name and total count can be written into it
     * afterwards. The total count falls back to ZERO when the matrix has no total scope size.
     */
    @Override
    public ForecastEntry buildCostEntry(FolioUser user, Folio folio, FolioMatrix matrix,
            CostOrRevenue costOrRevenue) {
        ForecastEntry forecastEntry = new ForecastEntry();
        forecastEntry.shared = buildBasicInfoEntry(user, folio, matrix);
        forecastEntry.cost = buildForecastEntries(user, folio, matrix, costOrRevenue);
        if (folio.isWithEarned()) {
            forecastEntry.shared.earnedValueName = earnedValueResolverProvider.getEarnedValueResolver(user, folio)
                    .getName(user.getI18n());
            forecastEntry.shared.earnedValueTotalCount =
                    matrix.getTotalScopeSize() != null ? matrix.getTotalScopeSize() : ZERO;
        }
        return forecastEntry;
    }

    @Override
    public ForecastEntry buildEntry(FolioUser user, Portfolio portfolio, PortfolioStatus matrix,
            CostOrRevenue costOrRevenue) {
        ForecastEntry forecastEntry = new ForecastEntry();
        forecastEntry.shared = buildBasicInfoEntry(portfolio, matrix);
        forecastEntry.cost = buildForecastEntry(user, portfolio, matrix, costOrRevenue);
        return forecastEntry;
    }

    /**
     * Has no CostOrRevenue argument: both series always come from the cost matrix, so revenues
     * never appear in the simulator.
     */
    @Override
    public SimulatorEntry buildSimulatorEntry(FolioUser user, Folio folio, FolioMatrix matrix) {
        SimulatorEntry simulatorEntry = new SimulatorEntry();
        simulatorEntry.folioId = folio.getId();

        final ExpenditureMatrix costMatrix = matrix.getCostMatrix();
        simulatorEntry.allCosts = CostEntry.costEntriesFrom(costMatrix.getAllCostsOverTime().list());
        simulatorEntry.expensesCost = CostEntry.costEntriesFrom(costMatrix.getExpensesCostOverTime().list());
        return simulatorEntry;
    }

    /**
     * Fills the folio cost part from the expenditure matrix chosen by costOrRevenue; an empty
     * series leaves the matching estimate at its fallback instead of asking the matrix.
     */
    private ForecastExpenditureEntry buildForecastEntries(FolioUser user, Folio folio, FolioMatrix folioMatrix,
            CostOrRevenue costOrRevenue) {
        // Labels are built for this user, folio and side so the index entries are worded and
        // formatted to match.
        final CommonI18nHelper labels =
                new CommonI18nHelper(user, folio, costOrRevenue, amountFormatFactory.createAmountFormat(user));
        final ForecastExpenditureEntry entry = new ForecastExpenditureEntry();
        entry.id = folio.getId();
        entry.hoursPerDay = folioMatrix.getHoursPerDay();
        entry.averageWage = folioMatrix.getAverageWageToDate(costOrRevenue);
        entry.currentTeamSize = folioMatrix.getCurrentTeamSize();
        // Closed folios are shown as of their closed date rather than today, sent as epoch
        // milliseconds.
        entry.today = folio.isClosed() ?
                folio.getClosedDate().toDate().getTime() :
                today().toDate().getTime();
        // Percentages become fractions with 2 passed as the third argument to divide; a reserve of
        // 15 yields 0.15. A null, zero or negative reserve gives ZERO.
        entry.reserve = folio.getReserve() != null && folio.getReserve().doubleValue() > 0.0 ?
                divide(valueOf(folio.getReserve().doubleValue()), HUNDRED, 2) :
                ZERO;
        entry.contingency = folio.getContingency() != null && folio.getContingency().doubleValue() > 0.0 ?
                divide(valueOf(folio.getContingency().doubleValue()), HUNDRED, 2) :
                ZERO;
        final ExpenditureMatrix expenditureMatrix = folioMatrix.getExpenditureMatrix(costOrRevenue);
        final LocalDate estimatedCompletionDate = folioMatrix.getEstimatedCompletionDate(costOrRevenue);
        entry.plannedValues = CostEntry.costEntriesFrom(expenditureMatrix.getPlannedCostOverTime().list());
        entry.allCosts = CostEntry.costEntriesFrom(expenditureMatrix.getAllCostsOverTime().list());
        entry.expensesCost = CostEntry.costEntriesFrom(expenditureMatrix.getExpensesCostOverTime().list());
        // For revenues the planned total, all-costs series and estimate at completion of the COSTS
        // side are added, so revenue can be compared against cost.
        if (costOrRevenue == REVENUES) {
            entry.totalPlannedReferenceCost = folioMatrix.getTotalPlannedCost(COSTS);
            entry.referenceCosts = CostEntry.costEntriesFrom(folioMatrix.getExpenditureMatrix(COSTS)
                    .getAllCostsOverTime().list());
            entry.estimatedTotalReferenceCost = folioMatrix.getEstimateAtCompletion(COSTS);
        }
        entry.currentPlannedValue = expenditureMatrix.getCurrentPlannedCost();
        entry.currentActualCost = expenditureMatrix.getCurrentActualValue();
        // No actual or expected cost points means there is nothing to estimate from, so the total
        // stays ZERO.
        entry.estimatedTotalCost =
                entry.allCosts.size() > 0 ? folioMatrix.getEstimateAtCompletion(costOrRevenue) : ZERO;
        // Without planned values the end date is left null instead of reading the estimated
        // completion date.
        entry.estimatedDateEnd = entry.plannedValues.size() > 0 ? estimatedCompletionDate.toDate() : null;
        if (folio.isWithEarned()) {
            entry.earnedValueTotalCount =
                    folioMatrix.getTotalScopeSize() != null ? folioMatrix.getTotalScopeSize() : ZERO;
            entry.earnedValueCount = folioMatrix.getCurrentCompletedScope();
            // Relies on the expenditure matrix of a folio with earned being an EVMMatrix; any
            // other type makes this cast throw ClassCastException. Series, current value and both
            // indices are taken from it as of its evaluation date.
            entry.earnedValues = CostEntry.costEntriesFrom(((EVMMatrix)expenditureMatrix)
                    .getEarnedValuesOverTime().list());
            entry.currentEarnedValue = ((EVMMatrix)expenditureMatrix).getCurrentEarnedValue();
            entry.cpi = new CPIIndexEntry(
                    labels,
                    ((EVMMatrix)expenditureMatrix).getIndicesForEvaluationDate().getIndex(CPI));
            entry.spi = new SPIIndexEntry(
                    labels,
                    ((EVMMatrix)expenditureMatrix).getIndicesForEvaluationDate().getIndex(SPI));
        }
        return entry;
    }

    /**
     * Portfolio counterpart of the folio cost part, reading every figure from the PortfolioStatus
     * for the chosen side.
     */
    private ForecastExpenditureEntry buildForecastEntry(FolioUser user, Portfolio portfolio, PortfolioStatus matrix,
            CostOrRevenue costOrRevenue) {
        // The portfolio passed to the labels comes from the status rather than from the portfolio
        // argument.
        final CommonI18nHelper labels = new CommonI18nHelper(
                user,
                matrix.getPortfolio(),
                costOrRevenue,
                amountFormatFactory.createAmountFormat(user));
        final ForecastExpenditureEntry forecastEntry = new ForecastExpenditureEntry();
        // Reserve and contingency are divided by a hundred with no null or sign check, unlike the
        // folio variant.
        forecastEntry.reserve = divide(matrix.getReserve(), HUNDRED, 2);
        forecastEntry.contingency = divide(matrix.getContingency(), HUNDRED, 2);
        // Portfolios have no closed date here, so the reference day is always today.
        forecastEntry.today = today().toDate().getTime();
        forecastEntry.plannedValues = CostEntry.costEntriesFrom(matrix.getPlannedCostOverTime(costOrRevenue).list());
        forecastEntry.estimatedDateEnd = forecastEntry.plannedValues.size() > 0 ?
                toDate(matrix.getEstimatedCompletionDate(costOrRevenue)) :
                null;
        forecastEntry.allCosts = CostEntry.costEntriesFrom(matrix.getAllCostsOverTime(costOrRevenue).list());
        // With an empty cost series the estimate is null here, where the folio variant uses ZERO.
        forecastEntry.estimatedTotalCost =
                forecastEntry.allCosts.size() > 0 ? matrix.getEstimateAtCompletion(costOrRevenue) : null;
        forecastEntry.currentPlannedValue = matrix.getCurrentPlannedCost(costOrRevenue);
        forecastEntry.currentActualCost = matrix.getCurrentActualValue(costOrRevenue);
        if (costOrRevenue == REVENUES) {
            forecastEntry.totalPlannedReferenceCost = matrix.getTotalPlannedCost(COSTS);
            forecastEntry.referenceCosts = CostEntry.costEntriesFrom(matrix.getAllCostsOverTime(COSTS).list());
            forecastEntry.estimatedTotalReferenceCost = matrix.getEstimateAtCompletion(COSTS);
        }
        // Index entries come straight from the status for the chosen side, not from an
        // evaluation-date set of indices.
        if (portfolio.isWithEarned()) {
            forecastEntry.currentEarnedValue = matrix.getCurrentEarnedValue(costOrRevenue);
            forecastEntry.earnedValues = CostEntry.costEntriesFrom(matrix.getEarnedValuesOverTime(costOrRevenue).list());
            forecastEntry.cpi = new CPIIndexEntry(labels,matrix.getCPIIndex(costOrRevenue));
            forecastEntry.spi = new SPIIndexEntry(labels, matrix.getSPIIndex(costOrRevenue));
        }

        return forecastEntry;
    }

    /**
     * Shared part for a folio; its reference day follows the same closed-date rule as the cost
     * part.
     */
    private ForecastBasicEntry buildBasicInfoEntry(FolioUser user, Folio folio, FolioMatrix matrix) {
        final ForecastBasicEntry entry = new ForecastBasicEntry();
        entry.id = folio.getId();
        entry.name = folio.getName();
        entry.projectVersions = buildProjectVersionEntries(matrix.getProjectsVersions());
        entry.today = folio.isClosed() ?
                folio.getClosedDate().toDate().getTime() :
                today().toDate().getTime();
        entry.currentTeamSize = matrix.getCurrentTeamSize();
        return entry;
    }

    /**
     * Shared part for a portfolio, with today as the reference day.
     */
    private ForecastBasicEntry buildBasicInfoEntry(Portfolio portfolio, PortfolioStatus matrix) {
        final ForecastBasicEntry entry = new ForecastBasicEntry();
        entry.id = portfolio.getId();
        entry.name = portfolio.getName();
        entry.projectVersions = buildProjectVersionEntries(matrix.getProjectsVersions());
        entry.today = today().toDate().getTime();
        entry.currentTeamSize = matrix.getCurrentTeamSize();
        return entry;
    }

    /**
     * Produces one entry per version, in the set's iteration order; an empty set gives an empty
     * list.
     */
    private List<ProjectVersionEntry> buildProjectVersionEntries(Set<Version> projectVersions) {
        final List<ProjectVersionEntry> entries = Lists.newArrayList();
        for (Version version : projectVersions) {
            entries.add(create(version, avatarService));
        }
        return entries;
    }
}
