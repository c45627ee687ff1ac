/*
 * Rolls up a set of per-folio IFolioStatus objects into portfolio-level figures and earned-value
 * indexes. Most money totals loop over every folio, convert its amount into the portfolio currency
 * through convertFor, and add the results. Many current totals are computed on first call and kept
 * in per-CostOrRevenue maps or nullable fields, and nothing in the class clears them; the methods
 * that take a date recompute on every call. Completion and burn rate are weighted by each folio's
 * share of the total planned cost, and time series are merged from per-folio CostOverTime objects
 * over the portfolio period or the longer forecast period.
 */
package com.pridedor.folio.model.portfolio;

import static com.pridedor.folio.model.CostOrRevenue.COSTS;
import static com.pridedor.folio.model.CostOrRevenue.REVENUES;
import static com.pridedor.folio.model.indexes.IndexType.PORTFOLIO_EAC;
import static com.pridedor.folio.model.indexes.IndexType.PORTFOLIO_EACK;
import static com.pridedor.folio.model.indexes.IndexType.PORTFOLIO_ETC;
import static com.pridedor.folio.model.indexes.IndexType.PORTFOLIO_ETCK;
import static com.pridedor.folio.util.calendaring.DateUtils.earliest;

import com.atlassian.jira.project.version.Version;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.comparator.PaymentIncurredDateComparator;
import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.expense.ConvertibleAmounts;
import com.pridedor.folio.model.expense.Cost;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.indexes.CPIIndex;
import com.pridedor.folio.model.indexes.CVIndex;
import com.pridedor.folio.model.indexes.CompletionIndex;
import com.pridedor.folio.model.indexes.EACIndex;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.indexes.PortfolioETCIndex;
import com.pridedor.folio.model.indexes.ProfitabilityIndices;
import com.pridedor.folio.model.indexes.SPIIndex;
import com.pridedor.folio.model.indexes.SVIndex;
import com.pridedor.folio.model.indexes.TCPIIndex;
import com.pridedor.folio.model.indexes.TEACIndex;
import com.pridedor.folio.model.indexes.TETCIndex;
import com.pridedor.folio.model.member.Assignations;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.VersionComparator;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import org.joda.time.LocalDate;

public class PortfolioStatus implements IFolioStatus {

    /**
     * Portfolio being rolled up; it supplies the currency, exchange rates, period, tolerance,
     * reserve, contingency and working schedule.
     */
    private Portfolio portfolio;

    /**
     * Cache for getOverallPeriod, filled from portfolio.getPeriod() on first use.
     */
    private Period portfolioPeriod;

    /**
     * Holds {@link IFolioStatus} objects for each of the Folios in the Portfolio
     */
    private Map<IFolio, IFolioStatus> folioStatuses;

    /**
     * Member-keyed cache of positions, valid only for the kind in assignedPositionsKind; asking
     * for the other kind rebuilds it and overwrites this map.
     */
    private Map<String, List<Position>> assignedAndActivatedPositionsByMembers;

    /**
     * Cache of getTotalPlannedCost per kind; the same total is the denominator of every folio
     * weight in getWeigthFor.
     */
    private Map<CostOrRevenue, BigDecimal> totalBAC = Maps.newHashMap();

    /**
     * Cache of getTotalPlannedCostEvm per kind.
     */
    private Map<CostOrRevenue, BigDecimal> evmBAC = Maps.newHashMap();

    /**
     * Cache of getCurrentEarnedValue per kind.
     */
    private Map<CostOrRevenue, BigDecimal> totalEV = Maps.newHashMap();

    /**
     * Cache of getCurrentProgressValue per kind.
     */
    private Map<CostOrRevenue, BigDecimal> totalProgressValue = Maps.newHashMap();

    /**
     * Cache of getCurrentActualValue per kind.
     */
    private Map<CostOrRevenue, BigDecimal> totalAV = Maps.newHashMap();

    /**
     * Cache of getCurrentActualValueEvm per kind.
     */
    private Map<CostOrRevenue, BigDecimal> totalEVMAV = Maps.newHashMap();

    /**
     * Cache of getCurrentPlannedCost per kind.
     */
    private Map<CostOrRevenue, BigDecimal> totalPV = Maps.newHashMap();

    /**
     * Cache of getCurrentPlannedValueEvm per kind.
     */
    private Map<CostOrRevenue, BigDecimal> totalEVMPV = Maps.newHashMap();

    /**
     * Cache of getEstimateAtCompletion per kind.
     */
    private Map<CostOrRevenue, BigDecimal> eac = Maps.newHashMap();

    /**
     * Cache of getEstimatedCompletionDate per kind; a null date is stored too, and the containsKey
     * check still treats it as cached.
     */
    private Map<CostOrRevenue, LocalDate> completionDate = Maps.newHashMap();

    /**
     * Cache of getForecastPeriod per kind; it depends on the cached completion date.
     */
    private Map<CostOrRevenue, Period> forecastPeriod = Maps.newHashMap();

    /**
     * Cache of getEstimateAtCompletionIndex per kind, kept apart from the eac map even though both
     * are built from the same per-folio sum.
     */
    private Map<CostOrRevenue, EACIndex> eacIndexes = Maps.newHashMap();

    /**
     * Built once by getCompletionIndex; it has no kind because completion is always weighted by
     * costs.
     */
    private CompletionIndex completionIndex;

    /**
     * Single-slot cache: it holds the burn rate only for burnRateKind, so alternating between
     * costs and revenues recomputes the sum on each switch.
     */
    private BigDecimal burnRate;

    private CostOrRevenue burnRateKind;

    /**
     * Kind for which assignedAndActivatedPositionsByMembers was last built.
     */
    private CostOrRevenue assignedPositionsKind;

    /**
     * Portfolio tolerance converted from Double; it stays null when the portfolio has none, so
     * getTolerance asks the portfolio again on each such call.
     */
    private BigDecimal lowestTolerance;

    /**
     * Portfolio reserve converted from Double, null when unset; the same lazy rule as the
     * tolerance applies.
     */
    private BigDecimal lowestReserve;

    /**
     * Portfolio contingency converted from Double, null when unset.
     */
    private BigDecimal lowestContingency;

    /**
     * Cache of the portfolio's total working days.
     */
    private BigDecimal totalWorkingDays;

    /**
     * Cache of working days from the portfolio start up to today or the end, whichever comes
     * first, fixed at the first call.
     */
    private BigDecimal completedDays;

    /**
     * Sorted version set built once from every folio status.
     */
    private Set<Version> projectVersions;

    /**
     * Boxed so that null can mean "not yet asked"; filled by hasAtLeastOneEVMFolio.
     */
    private Boolean evmSupported;

    /**
     * Built lazily by getPortfolioStaff from the merged member assignations.
     */
    private PortfolioStaff portfolioStaff;

    /**
     * The map is kept as given, not copied, and all caches are built from its contents, so it must
     * already hold a status for every folio that should count.
     */
    public PortfolioStatus(Portfolio portfolio, Map<IFolio, IFolioStatus> folioStatuses) {
        this.portfolio = portfolio;
        this.folioStatuses = folioStatuses;
    }

    /**
     * Asks the portfolio once and keeps the answer; isWithEarned further down asks the portfolio
     * on every call.
     */
    public boolean hasAtLeastOneEVMFolio() {
        if (this.evmSupported == null) {
            this.evmSupported = portfolio.isWithEarned();
        }
        return this.evmSupported;
    }

    @Override
    public BigDecimal getTotalPlannedCost(CostOrRevenue costOrRevenue) {
        // Returns the stored total when present. Otherwise it converts each folio's budget at
        // completion into the portfolio currency and adds them up. Example: a folio with 1000 at
        // today's rate 1.1 and a folio with 500 whose rates are empty add up to 1100 + 500 = 1600.
        if (totalBAC.containsKey(costOrRevenue)) {
            return totalBAC.get(costOrRevenue);
        }
        BigDecimal bac = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            bac = MathUtils.add(bac, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getTotalPlannedCost(costOrRevenue)));
        }
        this.totalBAC.put(costOrRevenue, bac);
        return bac;
    }

    @Override
    public BigDecimal getTotalPlannedCostEvm(CostOrRevenue costOrRevenue) {
        // Same sum-and-cache pattern as getTotalPlannedCost, using each folio's EVM budget.
        if (evmBAC.containsKey(costOrRevenue)) {
            return evmBAC.get(costOrRevenue);
        }
        BigDecimal bac = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            bac = MathUtils.add(bac, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getTotalPlannedCostEvm(costOrRevenue)));
        }
        this.evmBAC.put(costOrRevenue, bac);
        return bac;
    }

    @Override
    public BigDecimal getCurrentProgressValue(CostOrRevenue costOrRevenue) {
        // Sums the converted progress values of every folio; getCostStatusIndex compares the
        // result with the non-EVM actuals.
        if (totalProgressValue.containsKey(costOrRevenue)) {
            return totalProgressValue.get(costOrRevenue);
        }
        BigDecimal progressValue = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            progressValue = MathUtils.add(progressValue, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getCurrentProgressValue(costOrRevenue)));
        }
        this.totalProgressValue.put(costOrRevenue, progressValue);
        return progressValue;
    }

    @Override
    public BigDecimal getCurrentEarnedValue(CostOrRevenue costOrRevenue) {
        // Converted sum of each folio's current earned value, cached per kind; it feeds the CV,
        // SV, CPI, SPI, TCPI and TEAC indexes.
        if (totalEV.containsKey(costOrRevenue)) {
            return totalEV.get(costOrRevenue);
        }
        BigDecimal ev = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            ev = MathUtils.add(ev, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getCurrentEarnedValue(costOrRevenue)));
        }
        this.totalEV.put(costOrRevenue, ev);
        return ev;
    }

    @Override
    public BigDecimal getEarnedValueOn(CostOrRevenue costOrRevenue, LocalDate date) {
        // Not cached because the result depends on the date; each call queries every folio again.
        BigDecimal ev = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            ev = MathUtils.add(ev, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getEarnedValueOn(costOrRevenue, date)));
        }
        return ev;
    }

    @Override
    public BigDecimal getCurrentActualValue(CostOrRevenue costOrRevenue) {
        // Converted sum of current actual values (non-EVM), cached per kind; the ETC indexes and
        // getCostStatusIndex use it.
        if (totalAV.containsKey(costOrRevenue)) {
            return totalAV.get(costOrRevenue);
        }
        BigDecimal av = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            av = MathUtils.add(av, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getCurrentActualValue(costOrRevenue)));
        }
        this.totalAV.put(costOrRevenue, av);
        return av;
    }

    @Override
    public BigDecimal getCurrentActualValueEvm(CostOrRevenue costOrRevenue) {
        // EVM variant of the actual value, summed and cached like the others; the cost indexes use
        // this one.
        if (totalEVMAV.containsKey(costOrRevenue)) {
            return totalEVMAV.get(costOrRevenue);
        }
        BigDecimal av = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            av = MathUtils.add(av, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getCurrentActualValueEvm(costOrRevenue)));
        }
        this.totalEVMAV.put(costOrRevenue, av);
        return av;
    }

    @Override
    public BigDecimal getActualValueEvmOn(CostOrRevenue costOrRevenue, LocalDate date) {
        // Uncached, date-based EVM actual value summed over the folios.
        BigDecimal av = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            av = MathUtils.add(av, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getActualValueEvmOn(costOrRevenue, date)));
        }
        return av;
    }

    @Override
    public BigDecimal getCurrentPlannedCost(CostOrRevenue costOrRevenue) {
        // Sums each folio's own current planned cost and caches it per kind.
        if (totalPV.containsKey(costOrRevenue)) {
            return totalPV.get(costOrRevenue);
        }
        BigDecimal pv = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            pv = MathUtils.add(pv, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getCurrentPlannedCost(costOrRevenue)));
        }
        this.totalPV.put(costOrRevenue, pv);
        return pv;
    }

    @Override
    public BigDecimal getPlannedValueOn(CostOrRevenue costOrRevenue, LocalDate date) {
        // Uncached planned value at a given date, converted and summed over the folios.
        BigDecimal pv = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            pv = MathUtils.add(pv, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getPlannedValueOn(costOrRevenue, date)));
        }
        return pv;
    }

    @Override
    public BigDecimal getCurrentPlannedValueEvm(CostOrRevenue costOrRevenue) {
        // Cached EVM planned value, the baseline for the portfolio SV and SPI indexes.
        if (totalEVMPV.containsKey(costOrRevenue)) {
            return totalEVMPV.get(costOrRevenue);
        }
        BigDecimal pv = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            pv = MathUtils.add(pv, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getCurrentPlannedValueEvm(costOrRevenue)));
        }
        this.totalEVMPV.put(costOrRevenue, pv);
        return pv;
    }

    @Override
    public BigDecimal getCurrentPlannedValue(CostOrRevenue costOrRevenue) {
        // Unlike getCurrentPlannedCost, this goes through the date-based sum with today's date and
        // caches nothing.
        return getPlannedValueOn(costOrRevenue, TimeUtils.today());
    }

    @Override
    public BigDecimal getPlannedValueEvmOn(CostOrRevenue costOrRevenue, LocalDate date) {
        // Uncached EVM planned value at a date, used by getSVIndexAt and getSPIIndexAt.
        BigDecimal pv = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            pv = MathUtils.add(pv, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getPlannedValueEvmOn(costOrRevenue, date)));
        }
        return pv;
    }

    @Override
    public BigDecimal getTolerance() {
        // new BigDecimal(double) keeps the exact binary value of the Double, so 0.1 becomes
        // 0.1000000000000000055511151231257827...; only non-null results are cached.
        if (this.lowestTolerance == null) {
            Double tolerance = portfolio.getTolerance();
            this.lowestTolerance = tolerance != null ? new BigDecimal(tolerance) : null;
        }
        return this.lowestTolerance;
    }

    @Override
    public BigDecimal getReserve() {
        // Same lazy Double-to-BigDecimal conversion as getTolerance; the EAC indexes receive this
        // value.
        if (this.lowestReserve == null) {
            Double reserve = portfolio.getReserve();
            this.lowestReserve = reserve != null ? new BigDecimal(reserve) : null;
        }
        return this.lowestReserve;
    }

    @Override
    public BigDecimal getContingency() {
        // Same conversion for the contingency, null when the portfolio has none.
        if (this.lowestContingency == null) {
            Double contingency = portfolio.getContingency();
            this.lowestContingency = contingency != null ? new BigDecimal(contingency) : null;
        }
        return this.lowestContingency;
    }

    @Override
    public LocalDate getEstimatedCompletionDate(CostOrRevenue costOrRevenue) {
        // Dates need no currency conversion, so this only keeps the latest per-folio estimate.
        // With no folios the loop never runs, and null is stored and returned.
        if (this.completionDate.containsKey(costOrRevenue)) {
            return this.completionDate.get(costOrRevenue);
        }
        LocalDate estimatedCompletionDate = null;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            estimatedCompletionDate = DateUtils
                    .latest(estimatedCompletionDate, folioStatus.getValue().getEstimatedCompletionDate(costOrRevenue));
        }
        this.completionDate.put(costOrRevenue, estimatedCompletionDate);
        return estimatedCompletionDate;
    }

    public LocalDate getEstimatedCompletionDate(IFolio folio, CostOrRevenue costOrRevenue) {
        // An unknown folio yields null here, while most other per-folio accessors throw a
        // NullPointerException.
        if (folioStatuses.get(folio) == null) {
            return null;
        }
        return folioStatuses.get(folio).getEstimatedCompletionDate(costOrRevenue);
    }

    @Override
    public Set<Version> getProjectsVersions() {
        if (this.projectVersions != null) {
            return this.projectVersions;
        }
        // The TreeSet removes versions that VersionComparator treats as equal and keeps the rest
        // in comparator order.
        this.projectVersions = new TreeSet<Version>(new VersionComparator());
        for (IFolioStatus folioStatus : folioStatuses.values()) {
            this.projectVersions.addAll(folioStatus.getProjectsVersions());
        }
        return this.projectVersions;
    }

    @Override
    public BigDecimal getBurnRate(CostOrRevenue costOrRevenue) {
        // Recomputes when nothing is cached or the kind differs. The result is a weighted average
        // of folio burn rates: BACs of 300 and 100 with rates 10 and 20 give 10 × 0.75 + 20 × 0.25
        // = 12.5.
        if (this.burnRate == null || this.burnRateKind != costOrRevenue) {
            this.burnRateKind = costOrRevenue;
            this.burnRate = BigDecimal.ZERO;
            for (IFolio folio : folioStatuses.keySet()) {
                this.burnRate = MathUtils.add(burnRate, getWeightedBurnRateFor(folio, costOrRevenue));
            }
        }
        return this.burnRate;
    }

    @Override
    public CompletionIndex getCompletionIndex() {
        // Weighted by each folio's cost budget share: completions 0.5 and 1.0 with cost BACs 300
        // and 100 give 0.375 + 0.25 = 0.625. When the total is zero, every folio gets weight 1/n.
        if (this.completionIndex == null) {
            BigDecimal completion = BigDecimal.ZERO;
            for (IFolio folio : folioStatuses.keySet()) {
                completion = MathUtils.add(completion, getWeightedCompletionFor(folio));
            }
            this.completionIndex = new CompletionIndex(IndexType.PORTFOLIO_CI, completion);
        }
        return this.completionIndex;
    }

    @Override
    public CompletionIndex getCompletionIndexAsOf(LocalDate date) {
        // A null date gives null. Otherwise the per-folio completion as of that date is weighted
        // by the current cost budgets and not cached.
        if (date == null) {
            return null;
        }
        BigDecimal completion = BigDecimal.ZERO;
        for (IFolio folio : folioStatuses.keySet()) {
            completion = MathUtils.add(completion, getWeightedCompletionFor(folio, date));
        }
        return new CompletionIndex(IndexType.PORTFOLIO_CI, completion);
    }

    @Override
    public ProfitabilityIndices getProfitabilityIndices() {
        // Built from this status as a whole.
        return ProfitabilityIndices.create(this);
    }

    public EACIndex getEstimateAtCompletionIndex(CostOrRevenue costOrRevenue) {
        // Sums converted per-folio estimates at completion, then wraps the sum with the total
        // planned cost and the reserve in a PORTFOLIO_EAC index that is cached per kind.
        if (this.eacIndexes.containsKey(costOrRevenue)) {
            return this.eacIndexes.get(costOrRevenue);
        }
        BigDecimal estimateAtCompletion = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            estimateAtCompletion = MathUtils.add(estimateAtCompletion, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getEstimateAtCompletion(costOrRevenue)));
        }
        eacIndexes.put(costOrRevenue, new EACIndex(PORTFOLIO_EAC, costOrRevenue,
                getTotalPlannedCost(costOrRevenue), estimateAtCompletion, getReserve()));
        return eacIndexes.get(costOrRevenue);
    }

    public EACIndex getTotalEstimateAtCompletionIndexOn(CostOrRevenue costOrRevenue, LocalDate date) {
        // Uncached counterpart of the index above; the estimates are taken as of the date, but the
        // budget and reserve are the current ones.
        if (date == null) {
            return null;
        }
        BigDecimal estimateAtCompletion = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            estimateAtCompletion = MathUtils.add(estimateAtCompletion, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getEstimateAtCompletionOn(costOrRevenue, date)));
        }
        return new EACIndex(PORTFOLIO_EAC, costOrRevenue, getTotalPlannedCost(costOrRevenue),
                estimateAtCompletion, getReserve());
    }

    public EACIndex getTotalKnownEACIndex(CostOrRevenue costOrRevenue) {
        // Known EAC index: the estimate is the final amount of the merged all-costs series, which
        // is rebuilt on every call.
        return new EACIndex(PORTFOLIO_EACK, costOrRevenue, getTotalPlannedCost(costOrRevenue),
                getKnownEstimateAtCompletion(costOrRevenue), getReserve());
    }

    @Override
    public BigDecimal getKnownEstimateAtCompletion(CostOrRevenue costOrRevenue) {
        // Takes the last amount of the merged all-costs series over the forecast period.
        return getAllCostsOverTime(costOrRevenue).finalAmount();
    }

    public EACIndex getTotalKnownEACAt(CostOrRevenue costOrRevenue, LocalDate date) {
        // Uses the value of the merged all-costs series at the date instead of its final amount.
        if (date == null) {
            return null;
        }
        return new EACIndex(PORTFOLIO_EACK, costOrRevenue, getTotalPlannedCost(costOrRevenue),
                getAllCostsOverTime(costOrRevenue).getValueFor(date), getReserve());
    }

    @Override
    public BigDecimal getEstimateAtCompletion(CostOrRevenue costOrRevenue) {
        // Same per-folio converted sum as getEstimateAtCompletionIndex, cached as a plain amount
        // in the eac map.
        if (this.eac.containsKey(costOrRevenue)) {
            return this.eac.get(costOrRevenue);
        }
        BigDecimal estimateAtCompletion = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            estimateAtCompletion = MathUtils.add(estimateAtCompletion, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getEstimateAtCompletion(costOrRevenue)));
        }
        this.eac.put(costOrRevenue, estimateAtCompletion);
        return estimateAtCompletion;
    }

    @Override
    public BigDecimal getEstimateAtCompletionOn(CostOrRevenue costOrRevenue, LocalDate date) {
        // Uncached date-based sum of converted estimates.
        BigDecimal estimateAtCompletion = BigDecimal.ZERO;
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            estimateAtCompletion = MathUtils.add(estimateAtCompletion, convertFor(folioStatus.getKey(),
                    folioStatus.getValue().getEstimateAtCompletionOn(costOrRevenue, date)));
        }
        return estimateAtCompletion;
    }

    @Override
    public boolean isBehindSchedule() {
        // True as soon as any folio is behind schedule; Iterables.any returns false for a
        // portfolio with no folios.
        return Iterables.any(folioStatuses.values(), new Predicate<IFolioStatus>() {
            @Override
            public boolean apply(IFolioStatus folioStatus) {
                return folioStatus.isBehindSchedule();
            }
        });
    }

    @Override
    public boolean isOverBudget() {
        // True when any folio is over budget; false when there are no folios.
        return Iterables.any(folioStatuses.values(), new Predicate<IFolioStatus>() {
            @Override
            public boolean apply(IFolioStatus folioStatus) {
                return folioStatus.isOverBudget();
            }
        });
    }

    @Override
    public BigDecimal getDaysAheadSchedule() {
        /*
         * Calculation of the worst folio
         */
        BigDecimal daysAheadSchedule = BigDecimal.ZERO;
        // The running value starts at zero and is replaced whenever it is zero or a folio reports
        // fewer days. Folios at -3 then 2 give -3; no folios give zero.
        for (IFolioStatus folioStatus : folioStatuses.values()) {
            BigDecimal days = folioStatus.getDaysAheadSchedule();
            if (daysAheadSchedule.compareTo(BigDecimal.ZERO) == 0 || days.compareTo(daysAheadSchedule) < 0) {
                daysAheadSchedule = days;
            }
        }
        return daysAheadSchedule;
    }

    public PortfolioETCIndex getTotalETC(CostOrRevenue costOrRevenue, EACIndex eacIndex) {
        // Pairs the current non-EVM actual value with the supplied EAC index.
        return new PortfolioETCIndex(PORTFOLIO_ETC, costOrRevenue, getCurrentActualValue(costOrRevenue), eacIndex);
    }

    public PortfolioETCIndex getTotalETCAt(CostOrRevenue costOrRevenue, EACIndex eacIndex, LocalDate date) {
        // Returns null when either argument is null. The date variant takes the EVM actual value
        // at that date.
        if (date == null || eacIndex == null) {
            return null;
        }
        return new PortfolioETCIndex(PORTFOLIO_ETC, costOrRevenue, getActualValueEvmOn(costOrRevenue, date), eacIndex);
    }

    public PortfolioETCIndex getTotalKnownETC(CostOrRevenue costOrRevenue, EACIndex eacIndex) {
        // Same actual value as getTotalETC, but typed PORTFOLIO_ETCK for the known-cost estimate.
        return new PortfolioETCIndex(PORTFOLIO_ETCK, costOrRevenue, getCurrentActualValue(costOrRevenue), eacIndex);
    }

    public PortfolioETCIndex getTotalKnownETCAt(CostOrRevenue costOrRevenue, EACIndex eacIndex, LocalDate date) {
        if (date == null || eacIndex == null) {
            return null;
        }
        // The actual value here is the merged all-costs series read at the date.
        return new PortfolioETCIndex(PORTFOLIO_ETCK, costOrRevenue, getAllCostsOverTime(costOrRevenue).getValueFor(date),
                eacIndex);
    }

    @Nonnull
    @Override
    public CVIndex getCostStatusIndex(CostOrRevenue costOrRevenue) {
        // Compares non-EVM actuals with progress value, so it works without earned-value tracking;
        // the constructor call always returns an object, as the @Nonnull annotation declares.
        return new CVIndex(costOrRevenue, getCurrentActualValue(costOrRevenue),
                getCurrentProgressValue(costOrRevenue), getTolerance());
    }

    @Override
    public CVIndex getCVIndex(CostOrRevenue costOrRevenue) {
        // Cost variance from EVM actuals against earned value, using the current cached totals.
        return new CVIndex(costOrRevenue, getCurrentActualValueEvm(costOrRevenue),
                getCurrentEarnedValue(costOrRevenue), getTolerance());
    }

    @Override
    public CVIndex getCVIndexAt(CostOrRevenue costOrRevenue, LocalDate date) {
        if (date == null) {
            return null;
        }
        // Date-based variant, recomputed per call; a null date gives null.
        return new CVIndex(costOrRevenue, getActualValueEvmOn(costOrRevenue, date),
                getEarnedValueOn(costOrRevenue, date), getTolerance());
    }

    public SVIndex getSVIndex(IFolio folio, CostOrRevenue costs) {
        // The folio must belong to the portfolio; otherwise get returns null and the call throws a
        // NullPointerException. Per-folio indexes stay in the folio's own currency because they
        // are delegated as is.
        IFolioStatus folioStatus = folioStatuses.get(folio);
        return folioStatus.getSVIndex(costs);
    }

    public SVIndex getSVIndex(IFolio folio, CostOrRevenue costs, LocalDate referenceDate) {
        // Delegates to the folio's date-based SV index under the same membership precondition.
        IFolioStatus folioStatus = folioStatuses.get(folio);
        return folioStatus.getSVIndexAt(costs, referenceDate);
    }

    @Override
    public SVIndex getSVIndex(CostOrRevenue costOrRevenue) {
        // Schedule variance compares earned value with the EVM planned value, not with the non-EVM
        // planned cost.
        return new SVIndex(costOrRevenue, getCurrentEarnedValue(costOrRevenue),
                getCurrentPlannedValueEvm(costOrRevenue), getTolerance());
    }

    @Override
    public SVIndex getSVIndexAt(CostOrRevenue costOrRevenue, LocalDate date) {
        if (date == null) {
            return null;
        }
        // Date-based schedule variance with both inputs taken at the date.
        return new SVIndex(costOrRevenue, getEarnedValueOn(costOrRevenue, date),
                getPlannedValueEvmOn(costOrRevenue, date), getTolerance());
    }

    @Override
    public TEACIndex getTEACIndex(CostOrRevenue costOrRevenue) {
        // Combines the EVM budget, earned value, the portfolio SPI and the total working days to
        // estimate time at completion.
        return new TEACIndex(costOrRevenue, getTotalPlannedCostEvm(costOrRevenue),
                getCurrentEarnedValue(costOrRevenue), getSPIIndex(costOrRevenue),
                getTotalWorkingDays(), getTolerance());
    }

    @Override
    public TETCIndex getTETCIndex(CostOrRevenue costOrRevenue) {
        // Builds on the TEAC index and the working days counted so far by getWorkedDaysCount.
        return new TETCIndex(costOrRevenue, getTEACIndex(costOrRevenue), getWorkedDaysCount());
    }

    @Override
    public TCPIIndex getTCPIIndex(CostOrRevenue costOrRevenue) {
        // Mixes the non-EVM total planned cost with the EVM actual value and the earned value.
        return new TCPIIndex(costOrRevenue, getTotalPlannedCost(costOrRevenue), getCurrentActualValueEvm(costOrRevenue),
                getCurrentEarnedValue(costOrRevenue), getTolerance());
    }

    public CPIIndex getCPIIndex(IFolio folio, CostOrRevenue costOrRevenue) {
        // Delegated per-folio CPI; an unknown folio throws a NullPointerException.
        IFolioStatus folioStatus = folioStatuses.get(folio);
        return folioStatus.getCPIIndex(costOrRevenue);
    }

    public CVIndex getCVIndex(IFolio folio, CostOrRevenue costOrRevenue) {
        IFolioStatus folioStatus = folioStatuses.get(folio);
        return folioStatus.getCVIndex(costOrRevenue);
    }

    public CVIndex getCVIndex(IFolio folio, CostOrRevenue costOrRevenue, LocalDate referenceDate) {
        // Per-folio CV at a reference date, delegated without conversion.
        IFolioStatus folioStatus = folioStatuses.get(folio);
        return folioStatus.getCVIndexAt(costOrRevenue, referenceDate);
    }

    public CPIIndex getCPIIndex(IFolio folio, CostOrRevenue costOrRevenue, LocalDate referenceDate) {
        IFolioStatus folioStatus = folioStatuses.get(folio);
        return folioStatus.getCPIIndexAt(costOrRevenue, referenceDate);
    }

    @Override
    public CPIIndex getCPIIndex(CostOrRevenue costOrRevenue) {
        // Portfolio CPI from the current EVM actual value and earned value.
        return new CPIIndex(costOrRevenue, getCurrentActualValueEvm(costOrRevenue),
                getCurrentEarnedValue(costOrRevenue), getTolerance());
    }

    @Override
    public CPIIndex getCPIIndexAt(CostOrRevenue costOrRevenue, LocalDate date) {
        if (date == null) {
            return null;
        }
        // Date-based CPI; a null date gives null.
        return new CPIIndex(costOrRevenue, getActualValueEvmOn(costOrRevenue, date),
                getEarnedValueOn(costOrRevenue, date), getTolerance());
    }

    public SPIIndex getSPIIndex(IFolio folio, CostOrRevenue costOrRevenue) {
        // Per-folio SPI, delegated.
        IFolioStatus folioStatus = folioStatuses.get(folio);
        return folioStatus.getSPIIndex(costOrRevenue);
    }

    public SPIIndex getSPIIndex(IFolio folio, CostOrRevenue costOrRevenue, LocalDate referenceDate) {
        IFolioStatus folioStatus = folioStatuses.get(folio);
        return folioStatus.getSPIIndexAt(costOrRevenue, referenceDate);
    }

    @Override
    public SPIIndex getSPIIndex(CostOrRevenue costOrRevenue) {
        // Portfolio SPI from earned value and EVM planned value; getTEACIndex also uses it.
        return new SPIIndex(costOrRevenue, getCurrentEarnedValue(costOrRevenue),
                getCurrentPlannedValueEvm(costOrRevenue), getTolerance());
    }

    @Override
    public SPIIndex getSPIIndexAt(CostOrRevenue costOrRevenue, LocalDate date) {
        if (date == null) {
            return null;
        }
        // Date-based SPI built from values taken at that date.
        return new SPIIndex(costOrRevenue, getEarnedValueOn(costOrRevenue, date),
                getPlannedValueEvmOn(costOrRevenue, date), getTolerance());
    }

    @Override
    public int getCurrentTeamSize() {
        // Counts distinct member keys among the cost positions, so a member staffed on several
        // folios counts once. The call also resets the position cache to COSTS.
        return getAssignedAndActivatedPositionsByMembers(COSTS).keySet().size();
    }

    @Override
    public BigDecimal getTotalWorkingDays() {
        if (this.totalWorkingDays == null) {
            // Asked from the portfolio once and then reused.
            this.totalWorkingDays = portfolio.getTotalWorkingDays();
        }
        return this.totalWorkingDays;
    }

    @Override
    public BigDecimal getCompletedDays() {
        if (this.completedDays == null) {
            // The period runs from the portfolio start to today or the portfolio end, whichever is
            // earlier. Because the result is cached, a later day does not move it.
            Period period = new Period(
                    getOverallPeriod().start(), DateUtils.earliest(TimeUtils.today(), getOverallPeriod().end()));
            this.completedDays = portfolio.countWorkingDays(period);
        }
        return this.completedDays;
    }

    @Override
    public Map<String, ResourceCapacity> getRemainingCapacityByUsers() {
        // Merges each member's capacity across folios: the first folio's capacity is stored, and
        // later ones are combined with mergeWith.
        Map<String, ResourceCapacity> capacities = Maps.newHashMap();
        for (IFolioStatus folioStatus : folioStatuses.values()) {
            Map<String, ResourceCapacity> membersCapacity = folioStatus.getRemainingCapacityByUsers();
            for (Map.Entry<String, ResourceCapacity> entry : membersCapacity.entrySet()) {
                String member = entry.getKey();
                ResourceCapacity resourceCapacity = entry.getValue();

                ResourceCapacity capacity = capacities.get(member);
                if (capacity == null) {
                    capacities.put(member, resourceCapacity);
                } else {
                    capacities.put(member, capacity.mergeWith(resourceCapacity));
                }
            }
        }
        return capacities;
    }

    @Override
    public BigDecimal getCurrentRemainingScope() {
        // Always zero; scope is not rolled up for portfolios.
        return BigDecimal.ZERO; // Does not apply to Portfolios
    }

    @Override
    public BigDecimal getRemainingCapacity() {
        BigDecimal remainingCapacity = BigDecimal.ZERO;
        // Adds each member's merged capacity in hours; the amounts are hours, not money, so
        // nothing is converted.
        for (ResourceCapacity capacity : getRemainingCapacityByUsers().values()) {
            remainingCapacity = remainingCapacity.add(capacity.inHours());
        }
        return remainingCapacity;
    }

    @Override
    public BigDecimal getRemainingDays() {
        // Both operands come from caches, so the result stays fixed within one instance.
        return getTotalWorkingDays().subtract(getCompletedDays());
    }

    public BigDecimal getActualValueOf(IFolio folio, CostOrRevenue costOrRevenue) {
        // Per-folio figures are converted into the portfolio currency so that they can be compared
        // with portfolio totals; an unknown folio throws a NullPointerException.
        return convertFor(folio, folioStatuses.get(folio).getCurrentActualValue(costOrRevenue));
    }

    public BigDecimal getEarnedValueOf(IFolio folio, CostOrRevenue costOrRevenue) {
        return convertFor(folio, folioStatuses.get(folio).getCurrentEarnedValue(costOrRevenue));
    }

    public BigDecimal getCurrentPlannedCost(IFolio folio, CostOrRevenue costOrRevenue) {
        return convertFor(folio, folioStatuses.get(folio).getCurrentPlannedCost(costOrRevenue));
    }

    public BigDecimal getTotalPlannedCostOf(IFolio folio, CostOrRevenue costOrRevenue) {
        return convertFor(folio, folioStatuses.get(folio).getTotalPlannedCost(costOrRevenue));
    }

    public BigDecimal getCompletionRatioOf(IFolio folio) {
        // A completion ratio is not money, so it is returned without conversion.
        return folioStatuses.get(folio).getCompletionIndex().getValue();
    }

    public boolean isBehindSchedule(IFolio folio) {
        return folioStatuses.get(folio).isBehindSchedule();
    }

    public boolean isOverBudget(IFolio folio) {
        // The only per-folio check that tolerates an unknown folio, returning false for it.
        return folioStatuses.get(folio) != null && folioStatuses.get(folio).isOverBudget();
    }

    /**
     * Returns the completion ratio of the given Folio weighted with the total planned costs of it.
     *
     * @param folio The Folio whose completion will be weighted.
     * @return A {@link BigDecimal} representing the weighted completion.
     */
    public BigDecimal getWeightedCompletionFor(IFolio folio) {
        // The weight always comes from cost budgets, even when revenue figures are in use
        // elsewhere.
        BigDecimal weight = getWeigthFor(folio, COSTS);
        return MathUtils.multiply(folioStatuses.get(folio).getCompletionIndex().getValue(), weight, 4);
    }

    public BigDecimal getWeightedCompletionFor(IFolio folio, LocalDate date) {
        // Only the completion is taken as of the date; the weight still uses the current total
        // planned cost.
        BigDecimal weight = getWeigthFor(folio, COSTS);
        return MathUtils.multiply(folioStatuses.get(folio).getCompletionIndexAsOf(date).getValue(), weight, 4);
    }

    /**
     * Returns the burn rate of the given Folio weighted with the total planned costs of it.
     *
     * @param folio The Folio whose burn rate will be weighted.
     * @return A {@link BigDecimal} representing the weighted burn rate.
     */
    public BigDecimal getWeightedBurnRateFor(IFolio folio, CostOrRevenue costOrRevenue) {
        // Unlike completion, the burn rate is weighted by the budget of the requested kind.
        BigDecimal weight = getWeigthFor(folio, costOrRevenue);
        return MathUtils.multiply(folioStatuses.get(folio).getBurnRate(costOrRevenue), weight, 4);
    }

    public BigDecimal getWeigthFor(IFolio folio, CostOrRevenue costOrRevenue) {
        // Rejects folios outside the portfolio before any lookup.
        if (!this.folioStatuses.containsKey(folio)) {
            throw new IllegalArgumentException("Folio has to be part of the portfolio for its weight to be calculated.");
        }
        // The folio budget is converted the same way as the total, so the ratio compares amounts
        // in one currency. A folio BAC of 300 out of 400 gives 0.75. When the total is zero, each
        // of n folios gets 1/n, so weighted sums become plain means.
        BigDecimal bac = getTotalPlannedCost(costOrRevenue);
        BigDecimal folioBac = convertFor(folio, folioStatuses.get(folio).getTotalPlannedCost(costOrRevenue));
        return bac.compareTo(BigDecimal.ZERO) == 0
                ? MathUtils.divide(BigDecimal.valueOf(1), BigDecimal.valueOf(folioStatuses.keySet().size()), 10)
                : MathUtils.divide(folioBac, bac, 10);
    }

    @Override
    public IFolio getFolio() {
        // The portfolio itself is the IFolio this status describes.
        return portfolio;
    }

    public Set<IFolio> getFolios() {
        // Map.keySet returns a view backed by the status map, not a copy.
        return folioStatuses.keySet();
    }

    public IFolioStatus getFolioStatus(IFolio folio) {
        return folioStatuses.get(folio);
    }

    public Collection<IFolioStatus> getFolioStatuses() {
        return folioStatuses.values();
    }

    public Portfolio getPortfolio() {
        return portfolio;
    }

    @Override
    public String getCurrencyCode() {
        return portfolio.getCurrencyCode();
    }

    public CurrencyRates getCurrencyRatesFor(IFolio folio) {
        // Looks up the portfolio's rates for the folio's currency; when these rates are empty,
        // convertFor leaves amounts as they are.
        return portfolio.getExchangeRates().forCurrency(folio.getCurrencyCode());
    }

    @Override
    public List<Position> getAssignedAndActivatedPositions(CostOrRevenue costOrRevenue) {
        // Flattens the member-grouped cache into one list; the order follows the map's iteration
        // order.
        List<Position> assignedPositions = Lists.newArrayList();
        for (List<Position> positions : getAssignedAndActivatedPositionsByMembers(costOrRevenue).values()) {
            assignedPositions.addAll(positions);
        }
        return assignedPositions;
    }

    public List<Cost> getActualWeeklyCostOverTime(CostOrRevenue costOrRevenue) {
        // Merges the converted per-folio actual series over the portfolio period, then splits the
        // result into weekly buckets.
        Map<IFolio, CostOverTime> costOverTime = getActualCostOverTimePerFolio(costOrRevenue);
        return mergedCosts(costOverTime.values(), getOverallPeriod(), getWeeklyPeriods(getOverallPeriod()));
    }

    @Override
    public CostOverTime getActualCostsOverPeriod(CostOrRevenue costOrRevenue) {
        // Same merged actual series as the weekly view, returned whole.
        Map<IFolio, CostOverTime> costOverTime = getActualCostOverTimePerFolio(costOrRevenue);
        return CostOverTime.mergedCostsOverTime(getOverallPeriod(), costOverTime.values());
    }

    private Map<IFolio, CostOverTime> getActualCostOverTimePerFolio(CostOrRevenue costOrRevenue) {
        Map<IFolio, CostOverTime> costOverTime = Maps.newHashMap();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            // Each folio's series is converted with that folio's own rates before merging, so all
            // series share the portfolio currency.
            costOverTime.put(folioStatus.getKey(), folioStatus.getValue().getActualCostsOverPeriod(costOrRevenue)
                    .convert(getCurrencyRatesFor(folioStatus.getKey())));
        }
        return costOverTime;
    }

    public List<Cost> getPlannedWeeklyCostOverTime(CostOrRevenue costOrRevenue) {
        // Weekly buckets of the merged planned series over the portfolio period.
        Map<IFolio, CostOverTime> costOverTime = getPlannedCostOverTimePerFolio(costOrRevenue);
        return mergedCosts(costOverTime.values(), getOverallPeriod(), getWeeklyPeriods(getOverallPeriod()));
    }

    @Override
    public CostOverTime getPlannedCostsOverPeriod(CostOrRevenue costOrRevenue) {
        Map<IFolio, CostOverTime> costOverTime = getPlannedCostOverTimePerFolio(costOrRevenue);
        return CostOverTime.mergedCostsOverTime(getOverallPeriod(), costOverTime.values());
    }

    @Override
    public CostOverTime getPlannedCostOverTime(CostOrRevenue costOrRevenue) {
        Map<IFolio, CostOverTime> costOverTime = Maps.newHashMap();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            // Uses each folio's getPlannedCostOverTime, whereas getPlannedCostsOverPeriod draws on
            // getPlannedCostsOverPeriod; both merge over the portfolio period.
            costOverTime.put(folioStatus.getKey(), folioStatus.getValue().getPlannedCostOverTime(costOrRevenue)
                    .convert(getCurrencyRatesFor(folioStatus.getKey())));
        }
        return CostOverTime.mergedCostsOverTime(getOverallPeriod(), costOverTime.values());
    }

    private Map<IFolio, CostOverTime> getPlannedCostOverTimePerFolio(CostOrRevenue costOrRevenue) {
        Map<IFolio, CostOverTime> costOverTime = Maps.newHashMap();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            // Converts each folio's planned series with its own rates.
            costOverTime.put(folioStatus.getKey(), folioStatus.getValue().getPlannedCostsOverPeriod(costOrRevenue)
                    .convert(getCurrencyRatesFor(folioStatus.getKey())));
        }
        return costOverTime;
    }

    public List<Cost> getEarnedWeeklyCostOverTime(CostOrRevenue costOrRevenue) {
        // Weekly earned-value buckets; only folios with earned value tracking take part.
        Map<IFolio, CostOverTime> costOverTime = getEarnedValueOverTimePerFolio(costOrRevenue);
        return mergedCosts(costOverTime.values(), getOverallPeriod(), getWeeklyPeriods(getOverallPeriod()));
    }

    @Override
    public CostOverTime getEarnedValuesOverPeriod(CostOrRevenue costOrRevenue) {
        Map<IFolio, CostOverTime> costOverTime = getEarnedValueOverTimePerFolio(costOrRevenue);
        // Merged earned series over the portfolio period.
        return CostOverTime.mergedCostsOverTime(getOverallPeriod(), costOverTime.values());
    }

    private Map<IFolio, CostOverTime> getEarnedValueOverTimePerFolio(CostOrRevenue costOrRevenue) {
        Map<IFolio, CostOverTime> costOverTime = Maps.newHashMap();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            // Folios without earned value tracking are left out of the map rather than added as
            // zero series.
            if (folioStatus.getKey().isWithEarned()) {
                costOverTime.put(folioStatus.getKey(), folioStatus.getValue().getEarnedValuesOverPeriod(costOrRevenue)
                        .convert(getCurrencyRatesFor(folioStatus.getKey())));
            }
        }
        return costOverTime;
    }

    @Override
    public CostOverTime getEarnedValuesOverTime(CostOrRevenue costOrRevenue) {
        Map<IFolio, CostOverTime> costOverTime = getEarnedValueOverTimePerFolio(costOrRevenue);
        // Merges over the forecast period, which stretches past the portfolio end when a folio is
        // estimated to finish later.
        return CostOverTime.mergedCostsOverTime(getForecastPeriod(costOrRevenue), costOverTime.values());
    }

    @Override
    public CostOverTime getAllCostsOverTime(CostOrRevenue costOrRevenue) {
        Map<IFolio, CostOverTime> costOverTime = Maps.newHashMap();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            // Every folio's full cost series is converted and merged over the forecast period; the
            // known-EAC figures read this series.
            costOverTime.put(folioStatus.getKey(), folioStatus.getValue().getAllCostsOverTime(costOrRevenue)
                    .convert(getCurrencyRatesFor(folioStatus.getKey())));
        }
        return CostOverTime.mergedCostsOverTime(getForecastPeriod(costOrRevenue), costOverTime.values());
    }

    public Payments getAllPayments(ExpenditureCollectionType expenditureCollectionType, Period period) {
        // ACTUAL maps to actual costs, REVENUE to actual revenues and BUDGET to planned costs; any
        // other value falls to planned revenues. A null type throws a NullPointerException in the
        // switch.
        switch (expenditureCollectionType) {
            case ACTUAL:
                return new Payments(getActualPayments(COSTS), period);
            case REVENUE:
                return new Payments(getActualPayments(REVENUES), period);
            case BUDGET:
                return new Payments(getPlannedPayments(COSTS), period);
            default:
                return new Payments(getPlannedPayments(REVENUES), period);
        }
    }

    @Override
    public BigDecimal getEarnedValueFor(CostOrRevenue costOrRevenue, Period selectedPeriod) {
        // Reads the change of the forecast-period earned series within the selected period.
        return getEarnedValuesOverTime(costOrRevenue).getPeriodCostVariation(selectedPeriod);
    }

    @Override
    public IFolioStatus forPeriod(Period period) {
        // Each folio is clipped to its own period intersected with the requested one. The new
        // PortfolioStatus starts with empty caches.
        Map<IFolio, IFolioStatus> folioStatusesForPeriod = Maps.newHashMap();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            Period selectedFolioPeriod = folioStatus.getKey().getPeriod().intersect(period);
            folioStatusesForPeriod.put(folioStatus.getKey(), folioStatus.getValue().forPeriod(selectedFolioPeriod));
        }
        return new PortfolioStatus(portfolio, folioStatusesForPeriod);
    }

    @Override
    public List<Payment> getPlannedPayments(CostOrRevenue costOrRevenue) {
        List<Payment> plannedPayments = Lists.newArrayList();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            // Payments from every folio are converted with that folio's rates and then sorted by
            // incurred date; Collections.sort is stable, so ties keep folio iteration order.
            plannedPayments.addAll(
                    convertFor(folioStatus.getKey(), folioStatus.getValue().getPlannedPayments(costOrRevenue)));
        }
        Collections.sort(plannedPayments, PaymentIncurredDateComparator.byIncurredDate());
        return plannedPayments;
    }

    @Override
    public List<Payment> getActualPayments(CostOrRevenue costOrRevenue) {
        List<Payment> actualPayments = Lists.newArrayList();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            // Same gathering and date sort as for planned payments, using actual payments.
            actualPayments.addAll(
                    convertFor(folioStatus.getKey(), folioStatus.getValue().getActualPayments(costOrRevenue)));
        }
        Collections.sort(actualPayments, PaymentIncurredDateComparator.byIncurredDate());
        return actualPayments;
    }

    @Override
    public BigDecimal getRemainingBudgetedEffort() {
        // Effort is not money, so the folio values are added without conversion.
        BigDecimal remainingBudgetedEffort = BigDecimal.ZERO;
        for (IFolioStatus folioStatus : folioStatuses.values()) {
            remainingBudgetedEffort = MathUtils
                    .add(remainingBudgetedEffort, folioStatus.getRemainingBudgetedEffort());
        }
        return remainingBudgetedEffort;
    }

    private List<Cost> mergedCosts(Collection<CostOverTime> costsOverTimePerFolio, Period overallPeriod,
            List<Period> periods) {
        // Merges the per-folio series over the given period, then splits it into the given
        // periods.
        return CostOverTime.mergedCostsOverTime(overallPeriod, costsOverTimePerFolio).byPeriods(periods);
    }

    private Period getOverallPeriod() {
        // Reads the portfolio period once and reuses it.
        if (this.portfolioPeriod != null) {
            return portfolioPeriod;
        }
        portfolioPeriod = portfolio.getPeriod();
        return portfolioPeriod;
    }

    private Period getForecastPeriod(CostOrRevenue costOrRevenue) {
        // The forecast runs from the portfolio start to its end or the latest estimated completion
        // date, whichever is later; it is cached per kind.
        if (this.forecastPeriod.containsKey(costOrRevenue)) {
            return this.forecastPeriod.get(costOrRevenue);
        }
        Period overallPeriod = getOverallPeriod();
        this.forecastPeriod.put(costOrRevenue, new Period(overallPeriod.start(),
                DateUtils.latest(overallPeriod.end(), getEstimatedCompletionDate(costOrRevenue))));
        return this.forecastPeriod.get(costOrRevenue);
    }

    @Override
    public boolean isUsingISO8061() {
        // Taken from whichever folio status the map yields first; a portfolio with no folios
        // reports false.
        return !folioStatuses.isEmpty() && folioStatuses.values().iterator().next().isUsingISO8061();
    }

    private Map<String, List<Position>> getAssignedAndActivatedPositionsByMembers(CostOrRevenue costOrRevenue) {
        // Served from the cache only when it was built for the same kind.
        if (this.assignedAndActivatedPositionsByMembers != null && this.assignedPositionsKind == costOrRevenue) {
            return this.assignedAndActivatedPositionsByMembers;
        }
        this.assignedPositionsKind = costOrRevenue;

        this.assignedAndActivatedPositionsByMembers = Maps.newHashMap();
        for (Map.Entry<IFolio, IFolioStatus> folioStatus : folioStatuses.entrySet()) {
            for (Position position : folioStatus.getValue().getAssignedAndActivatedPositions(costOrRevenue)) {
                // Groups positions by member across folios, so one member can collect positions
                // from several folios.
                List<Position> positions = this.assignedAndActivatedPositionsByMembers.get(position.getMember());
                if (positions == null) {
                    this.assignedAndActivatedPositionsByMembers.put(position.getMember(), Lists.newArrayList(position));
                } else {
                    positions.add(position);
                }
            }
        }
        return this.assignedAndActivatedPositionsByMembers;
    }

    public PortfolioStaff getPortfolioStaff() {
        // Built once from getAssignationsPerMember, which is itself recomputed on every call.
        if (portfolioStaff == null) {
            portfolioStaff = PortfolioStaff
                    .portfolioStaffFromMemberAssignations(portfolio, getAssignationsPerMember());
        }
        return portfolioStaff;
    }

    @Override
    public Map<String, Assignations> getAssignationsPerMember() {
        // Merges assignations of the same member across folios with merge; the first occurrence is
        // stored as given.
        Map<String, Assignations> assignationsPerMember = Maps.newHashMap();
        for (IFolioStatus folioStatus : folioStatuses.values()) {
            Map<String, Assignations> folioAssignationsPerMember = folioStatus.getAssignationsPerMember();
            for (Map.Entry<String, Assignations> entry : folioAssignationsPerMember.entrySet()) {
                String member = entry.getKey();
                Assignations assignations = entry.getValue();
                if (!assignationsPerMember.containsKey(member)) {
                    assignationsPerMember.put(member, assignations);
                } else {
                    assignationsPerMember.put(member, assignationsPerMember.get(member).merge(assignations));
                }
            }
        }
        return assignationsPerMember;
    }

    @Override
    public boolean isWithEarned() {
        // Asks the portfolio on every call, unlike hasAtLeastOneEVMFolio, which caches.
        return getFolio().isWithEarned();
    }

    /**
     * @return true if every folio of this status is set with EVM, false otherwise.
     */
    @Override
    public boolean isAllEvm() {
        return getFolio().isAllEvm();
    }

    private BigDecimal convertFor(IFolio folio, BigDecimal amount) {
        // A null amount passes through. Empty rates leave the amount unchanged; otherwise it is
        // multiplied by today's rate, so 100 at 1.25 gives 125.
        if (amount == null) {
            return null;
        }
        CurrencyRates xRates = getCurrencyRatesFor(folio);
        if (xRates.isEmpty()) {
            return amount;
        }
        return MathUtils.multiply(amount, xRates.forToday(), 2);
    }

    private List<Payment> convertFor(IFolio folio, List<Payment> payments) {
        // Returns the same list when the rates are empty; callers only copy it with addAll.
        CurrencyRates xRates = getCurrencyRatesFor(folio);
        if (xRates.isEmpty()) {
            return payments;
        }
        return new ConvertibleAmounts<>(payments).convert(xRates).list();
    }

    private List<Period> getWeeklyPeriods(Period evaluationPeriod) {
        // An empty period gives an empty list without calling getWeeklyPeriods; the week
        // convention follows isUsingISO8061.
        return evaluationPeriod.isEmpty() ? new ArrayList<Period>() : evaluationPeriod.getWeeklyPeriods(isUsingISO8061());
    }

    @Override
    public boolean hidesSensitiveDataTo(FolioUser user) {
        // Sensitive data is hidden from the user when any single folio hides it.
        for (IFolioStatus folio : folioStatuses.values()) {
            if (folio.hidesSensitiveDataTo(user)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BigDecimal getEstimatedWorkingDaysToCompletion() {
        LocalDate estimatedCompletionDate = getEstimatedCompletionDate(COSTS);
        if (DateUtils.beforeOrEquals(TimeUtils.today(), estimatedCompletionDate)) {
            return BigDecimal.ZERO;
        }
        // Counts working days in the portfolio schedule clipped to the span from tomorrow to the
        // estimated cost completion date.
        WorkingSchedule workingSchedule = getWorkingSchedule().forPeriod(
                new Period(DateUtils.tomorrow(), estimatedCompletionDate));
        return workingSchedule.countWorkingDays();
    }

    @Override
    public BigDecimal getWorkedHours() {
        // Hours are added without currency conversion.
        BigDecimal totalWorkedHours = BigDecimal.ZERO;
        for (IFolioStatus folioStatus : folioStatuses.values()) {
            totalWorkedHours = totalWorkedHours.add(folioStatus.getWorkedHours());
        }
        return totalWorkedHours;
    }

    @Override
    public WorkingSchedule getWorkingSchedule() {
        // The schedule is the portfolio's own, not merged from the folios.
        return portfolio.getWorkingSchedule();
    }

    private BigDecimal getWorkedDaysCount() {
        // Counts scheduled working days from the portfolio start to today or the end date,
        // whichever is earlier, on every call; getCompletedDays caches its count instead.
        return getWorkingSchedule().forPeriod(new Period(portfolio.getStartDate(),
                earliest(TimeUtils.today(), portfolio.getEndDate()))).countWorkingDays();
    }
}
