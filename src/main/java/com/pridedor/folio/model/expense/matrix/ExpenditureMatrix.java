/*
 * Computes a folio's cost and progress figures over a period: planned and actual payments from
 * positions and expenses, cumulative cost curves built from them, a completion index chosen by the
 * folio's completion method, and forecasts of days, date and cost at completion. Most results are
 * computed on first call and kept in fields, where null or an empty list or curve means "not yet
 * computed". The estimated completion date feeds the actual cost curve, which is then extended
 * past the period end with projected payments. forPeriod builds a fresh instance over the same
 * sources, so each period keeps its own caches.
 */
package com.pridedor.folio.model.expense.matrix;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.CompletionRatioMethod;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Cost;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.model.expense.DatedAmount;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.expense.Payments;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionCollection;
import com.pridedor.folio.model.indexes.CompletionIndex;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.service.expense.LazyList;
import com.pridedor.folio.service.jira.collectors.earnedvalue.ScopeProgressStats;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

import static com.google.common.collect.Lists.newArrayList;
import static com.pridedor.folio.model.comparator.PaymentIncurredDateComparator.byIncurredDate;
import static com.pridedor.folio.util.calendaring.DateUtils.earliest;
import static com.pridedor.folio.util.math.MathUtils.divide;
import static com.pridedor.folio.util.math.MathUtils.min;
import static com.pridedor.folio.util.math.MathUtils.multiply;
import static java.math.BigDecimal.ZERO;
import static java.util.Collections.unmodifiableList;

/*
Matrix managing expenses and positions on a period of time
 */
public class ExpenditureMatrix implements Serializable {
    private static final long serialVersionUID = 55231424286425962L;
    /**
     * Upper bound on the forecast: estimated total days never exceed the schedule's planned
     * working days plus this many.
     */
    public static final BigDecimal MAX_PROJECTED_DAYS = BigDecimal.valueOf(500L);

    /**
     * Passed to period.getWeeklyPeriods when building weekly curves; false unless setUseISO8061 is
     * called.
     */
    protected boolean useISO8061;
    protected CostOrRevenue type;
    protected  Folio folio;
    protected Period period;
    protected LocalDate evaluationDate;

    protected ScopeProgressStats scopeProgressStats;
    protected WorkingSchedule workingSchedule;
    protected CompletionIndex completionIndex;

    /**
     * Cached on first use; totalScopeSize holds either the folio's targeted units or the real
     * scope size.
     */
    private BigDecimal totalScopeSize;
    private BigDecimal currentCompletedScope;

    /**
     * Per-date caches, keyed by the evaluated date, so repeated index or burn-rate queries for one
     * date do the work once.
     */
    private Map<LocalDate, BigDecimal> completedDaysAt = Maps.newHashMap();
    private Map<LocalDate, BigDecimal> totalTimeSpentAt = Maps.newHashMap();

    protected LazyList<Expense> plannedExpenses;
    protected LazyList<Expense> actualExpenses;
    protected LazyList<Position> plannedPositions;
	protected LazyList<Position> actualPositions;

    /**
     * Lists that are computed once: an empty list means "not computed", so a result that is truly
     * empty is rebuilt on each call.
     */
    protected List<Position> assignedAndActivatedPositions = Lists.newArrayList();
    protected List<Payment> plannedPayments = Lists.newArrayList();
    protected List<Payment> plannedValues = Lists.newArrayList();
    protected List<Payment> allExpectedActualPayments = Lists.newArrayList();
    protected List<Payment> allActualPayments = Lists.newArrayList();
    protected List<Payment> expensePayments = Lists.newArrayList();

    /**
     * Cumulative curves that are computed once; an empty curve marks "not yet built", as with the
     * lists above.
     */
    protected CostOverTime plannedCostOverTime = CostOverTime.emptyCosts();
    protected CostOverTime plannedValueOverTime = CostOverTime.emptyCosts();
    protected CostOverTime allCostsOverTime = CostOverTime.emptyCosts();
    protected CostOverTime expensesCostOverTime = CostOverTime.emptyCosts();

    protected BigDecimal estimatedTotalDaysAtCompletion;
    protected LocalDate estimatedCompletionDate;
    private BigDecimal totalWorkingDays;

    /**
     * workingSchedule, completionIndex and all caches start unset and are filled lazily by their
     * getters.
     */
    public ExpenditureMatrix(CostOrRevenue type, final Folio folio,
                             final Period period, final LocalDate evaluationDate, final ScopeProgressStats scopeProgressStats,
                             final LazyList<Expense> plannedExpenses, final LazyList<Expense> actualExpenses,
							 final LazyList<Position> plannedPositions, final LazyList<Position> actualPositions) {
        this.type = type;
        this.folio = folio;
        this.evaluationDate = evaluationDate;
        this.plannedExpenses = plannedExpenses;
        this.plannedPositions = plannedPositions;
        this.actualExpenses = actualExpenses;
        this.actualPositions = actualPositions;
        this.scopeProgressStats = scopeProgressStats;
        // Clips the requested period so it never starts before the folio does, and attaches the
        // folio's non-working days. For example, if the folio starts partway through the requested
        // period, the matrix covers only the days from the folio start to the period end.
        this.period = new Period(DateUtils.latest(folio.getStartDate(), period.start()), period.end(), folio.getNonWorkingDays());
    }

    /**
     * The new instance shares the same lazy sources and evaluation date, but its caches and the
     * week-numbering flag start at their defaults.
     */
    public ExpenditureMatrix forPeriod(final Period period) {
        return new ExpenditureMatrix(type, folio, period, evaluationDate, scopeProgressStats,
                plannedExpenses, actualExpenses, plannedPositions, actualPositions);
    }

    /**
     * Working days of the clipped period's schedule, counted once and cached.
     */
    public BigDecimal getTotalWorkingDays() {
        if (totalWorkingDays == null) {
            totalWorkingDays = getWorkingSchedule().countWorkingDays();
        }
        return totalWorkingDays;
    }

    /**
     * Projects total duration from pace so far: completed working days divided by the completion
     * fraction. Example: 20 completed days at index 40 gives 20 / 0.40 = 50 days; with 60 planned
     * days the cap is 560, so 50 stands. A zero index yields zero, which avoids a division by
     * zero.
     */
    public BigDecimal getEstimatedTotalDaysAtCompletion() {
        if (estimatedTotalDaysAtCompletion == null) {
            if (getCompletionIndex().getValue().compareTo(BigDecimal.ZERO) == 0) {
                estimatedTotalDaysAtCompletion = BigDecimal.ZERO;
            } else {
                final BigDecimal plannedDays = BigDecimal.valueOf(getWorkingSchedule().getNumberOfWorkingDays());
                estimatedTotalDaysAtCompletion = MathUtils.min(
                        MathUtils.divide(getCompletedDays(), MathUtils.divide(getCompletionIndex().getValue(), MathUtils.HUNDRED, 10), 8),
                        plannedDays.add(MAX_PROJECTED_DAYS));
            }
        }
        return estimatedTotalDaysAtCompletion;
    }

    public BigDecimal getEstimatedCostAtCompletion() {
        return getEstimatedCostAtCompletionAt(evaluationDate);
    }

    /**
     * Estimate at completion from actual cost to date divided by the completion fraction. Example:
     * 12,000 spent at index 30 gives 12,000 / 0.30 = 40,000. With no progress yet it falls back to
     * the total planned cost plus the cost already spent. A null date gives null.
     */
    public BigDecimal getEstimatedCostAtCompletionAt(final LocalDate date) {
        if (date == null) return null;
        if (getCompletionIndexAt(date).getValue().compareTo(BigDecimal.ZERO) == 0) {
            return getTotalPlannedCost().add(getAllCostsOverTime().getValueFor(date));
        }
        return MathUtils.divide(getAllCostsOverTime().getValueFor(date),
                MathUtils.divide(getCompletionIndexAt(date).getValue(), MathUtils.HUNDRED, 10), 8);
    }

    public CompletionIndex getCompletionIndex() {
        if (completionIndex == null) {
            completionIndex = getCompletionIndexAt(evaluationDate);
        }
        return completionIndex;
    }

    /**
     * The folio's completion method picks the index inputs. Calendar-based compares total working
     * days with working days elapsed up to the date. Worked-hours compares targeted units with
     * time spent, capped at the targeted units. Any other method compares total scope size with
     * the scope completed at the date.
     */
    public CompletionIndex getCompletionIndexAt(final LocalDate date) {
        if (date == null) return null;
        switch (folio.getCompletionRatioMethod()) {
            case BASED_ON_CALENDAR:
                return new CompletionIndex(IndexType.CI2, getTotalWorkingDays(), getCompletedDaysAt(date));
            case BASED_ON_WORKED_HOURS:
                return new CompletionIndex(IndexType.CI_FIXED_WORKED, folio.getTargetedUnits(),
                        min(folio.getTargetedUnits(), getTotalTimeSpentAt(date)));
            default:
            return new CompletionIndex(CostOrRevenue.COSTS, getTotalScopeSize(), scopeProgressStats.getCompletedScopeAt(date));
        }
    }

    /**
     * Actual cost at the evaluation date per completed working day.
     */
    public BigDecimal getBurnRate() {
        return divide(getCurrentActualValue(), getCompletedDays(), 2);
    }

    public BigDecimal getPlannedBurnRate() {
        return divide(getCurrentPlannedValue(), getCompletedDays(), 2);
    }

    /**
     * Same ratio as getBurnRate but for any date, using that date's cumulative actual cost and
     * elapsed working days.
     */
    public BigDecimal getBurnRateAt(final LocalDate date) {
        return divide(getAllCostsOverTime().getValueFor(date), getCompletedDaysAt(date), 2);
    }

    /**
     * The last value of the cumulative planned cost curve, which is the total planned for the
     * period.
     */
    public BigDecimal getTotalPlannedCost() {
        return getPlannedCostOverTime().finalAmount();
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * The folio's working schedule restricted to this matrix's clipped period, built once.
     */
    public WorkingSchedule getWorkingSchedule() {
        if (workingSchedule == null) {
            workingSchedule = folio.getWorkingSchedule().forPeriod(period);
        }
        return workingSchedule;
    }

    public BigDecimal getCompletedDays() {
        return getCompletedDaysAt(evaluationDate);
    }

    /**
     * Working days from the period start to the earlier of the date and the period end, so any
     * date past the end counts the whole period. Cached per date.
     */
    private BigDecimal getCompletedDaysAt(final LocalDate date) {
        if (completedDaysAt.get(date) == null) {
            completedDaysAt.put(date, getWorkingSchedule().forPeriod(getPeriodToEvaluation(date)).countWorkingDays());
        }
        return completedDaysAt.get(date);
    }

    private Period getPeriodToEvaluation(final LocalDate dateAtEvaluation) {
        return new Period(period.start(), DateUtils.earliest(dateAtEvaluation, period.end()));
    }

    public BigDecimal getCurrentTotalTimeSpent() {
        return getTotalTimeSpentAt(evaluationDate);
    }

    /**
     * Cached per date so the scope statistics are queried only once for each date.
     */
    private BigDecimal getTotalTimeSpentAt(final LocalDate date) {
        if (totalTimeSpentAt.get(date) == null) {
            totalTimeSpentAt.put(date, scopeProgressStats.getTotalTimeSpentAt(date));
        }
        return totalTimeSpentAt.get(date);
    }

    /**
     * Capped at the total scope, so completion never reads above 100% and the remaining scope
     * never goes negative.
     */
    public BigDecimal getCurrentCompletedScope() {
        if (currentCompletedScope == null) {
            currentCompletedScope = min(getTotalScopeSize(),
                    getCompletedScope());
        }
        return currentCompletedScope;
    }

    /**
     * Under the worked-hours method, progress is measured as time spent rather than as completed
     * scope.
     */
    private BigDecimal getCompletedScope() {
        if (folio.getCompletionRatioMethod() == CompletionRatioMethod.BASED_ON_WORKED_HOURS) {
            return getCurrentTotalTimeSpent();
        }
        return scopeProgressStats.getCompletedScopeAt(evaluationDate);
    }

    /**
     * Targeted units set on the folio take precedence over the scope size reported by the progress
     * statistics.
     */
    public BigDecimal getTotalScopeSize() {
        if (totalScopeSize == null) {
            totalScopeSize = folio.getTargetedUnits() != null ? folio.getTargetedUnits() :
                    getRealTotalScopeSize();
        }
        return totalScopeSize;
    }

    public BigDecimal getCurrentRemainingScope() {
        return getTotalScopeSize().subtract(getCurrentCompletedScope());
    }

    public BigDecimal getRealTotalScopeSize() {
        return scopeProgressStats.getTotalScopeSize();
    }

    /**
     * Planned cost per scope unit. Example: 50,000 planned over 200 units gives 250 per unit.
     */
    public BigDecimal getScopeUnitValue() {
        return divide(getTotalPlannedCost(), getTotalScopeSize(), 10);
    }

    /**
     * Built lazily from the planned payments over the clipped period and its working schedule.
     */
    public CostOverTime getPlannedCostOverTime() {
        synchronized (plannedCostOverTime) {
            if (plannedCostOverTime.isEmpty()) {
                plannedCostOverTime = CostOverTime.getCostsOverTime(period, getWorkingSchedule(), getPlannedPayments());
            }
            return plannedCostOverTime;
        }
    }

    /**
     * Unlike the planned cost curve, this one spreads the total planned cost evenly over working
     * days (see getPlannedValues).
     */
    public CostOverTime getPlannedValueOverTime() {
        synchronized (plannedValueOverTime) {
            if (plannedValueOverTime.isEmpty()) {
                plannedValueOverTime = CostOverTime.getCostsOverTime(period, getWorkingSchedule(), getPlannedValues());
            }
            return plannedValueOverTime;
        }
    }

    /**
     * When the estimated completion falls after the period end, the curve's range is extended to
     * that date. The payments themselves still come only from actual expenses inside the period.
     */
    public CostOverTime getExpensesCostOverTime() {
        synchronized (expensesCostOverTime) {
            if (! expensesCostOverTime.isEmpty()) return expensesCostOverTime;
            if (getEstimatedCompletionDate() != null &&
                    getEstimatedCompletionDate().isAfter(period.end())) {
                expensesCostOverTime = CostOverTime.getCostsOverTime(
                    period.endingOn(getEstimatedCompletionDate()), getWorkingSchedule(), getActualExpensesPayments());
            }
            else {
                expensesCostOverTime = CostOverTime.getCostsOverTime(period, getWorkingSchedule(), getActualExpensesPayments());
            }

            return expensesCostOverTime;
        }
    }

    /**
     * Starts from payments of every actual position plus actual expenses. If the folio is still
     * open and the estimated completion falls after the period end, payments for the days after
     * the end are projected, and the curve runs to the completion date. Reaching the completion
     * date may compute the completion index and the estimated total days.
     */
    public CostOverTime getAllCostsOverTime() {
        synchronized (allCostsOverTime) {
            if (! allCostsOverTime.isEmpty()) return allCostsOverTime;
            List<Payment> knownPayments = getAllExpectedActualPayments();
            if (!folio.isClosed() && getEstimatedCompletionDate() != null &&
                    getEstimatedCompletionDate().isAfter(period.end())) {
                knownPayments = extendPaymentsUntilEstimatedCompletionDate(getEstimatedCompletionDate(), knownPayments,
                        getActualExpenses(), getActualPositions());
                allCostsOverTime = CostOverTime.getCostsOverTime(
                        period.endingOn(getEstimatedCompletionDate()), getWorkingSchedule(), knownPayments);
            } else {
                allCostsOverTime = CostOverTime.getCostsOverTime(period, getWorkingSchedule(), knownPayments);
            }
            return allCostsOverTime;
        }
    }

    // PLANNING
    public List<Expense> getPlannedExpenses() {
        // A missing source yields a new empty mutable list. Otherwise the loaded list is wrapped
        // read-only, and callers must not try to modify it.
        return plannedExpenses == null ? new ArrayList<>() : unmodifiableList(plannedExpenses.get());
    }

    public List<Position> getPlannedPositions() {
        return plannedPositions == null ? new ArrayList<>() : unmodifiableList(plannedPositions.get());
    }

    // ACTUAL
    public List<Expense> getActualExpenses() {
        return actualExpenses == null ? new ArrayList<>() : unmodifiableList(actualExpenses.get());
    }

    public List<Position> getActualPositions() {
        return actualPositions == null ? new ArrayList<>() : unmodifiableList(actualPositions.get());
    }

    /**
     * The reference date is the folio start when evaluation comes before it. Otherwise it is the
     * earlier of the folio's last active date and the evaluation date. The filtered list is cached
     * and handed out read-only.
     */
    public List<Position> getAssignedAndActivatedPositions() {
        synchronized (assignedAndActivatedPositions) {
            if (assignedAndActivatedPositions.isEmpty()) {
                final LocalDate forDate = evaluationDate.compareTo(folio.getStartDate()) < 0 ?
                        folio.getStartDate() :
                        earliest(folio.getLastActiveDate(), evaluationDate);
                assignedAndActivatedPositions = getAssignedAndActivatedPositionsAsOf(forDate);
            }
            return unmodifiableList(assignedAndActivatedPositions);
        }
    }

    /**
     * Narrows actual positions to those assigned and active as of the given date, with the
     * activity check using the folio.
     */
    public List<Position> getAssignedAndActivatedPositionsAsOf(final LocalDate activeOn) {
        return PositionCollection.collectionOf(getActualPositions())
                .assigned().hasBeenActiveAsOf(activeOn, folio).list();
    }

    public List<Position> getAssignedPositions() {
        return PositionCollection.collectionOf(getActualPositions()).assigned().list();
    }

    /**
     * Reads the planned cost curve, not the evenly spread planned value curve.
     */
    public BigDecimal getCurrentPlannedValue() {
        return getCurrentPlannedCost();
    }

    public BigDecimal getCurrentPlannedCost() {
        return getPlannedCostOverTime().getValueFor(evaluationDate);
    }

    public BigDecimal getPlannedValueOn(final LocalDate date) {
        return getPlannedCostAt(date);
    }

    /**
     * Uses the folio's last active date in place of the given date when
     * DateUtils.afterOrEquals(lastActiveDate, date) holds, then reads the planned cost curve
     * there.
     */
    private BigDecimal getPlannedCostAt(final LocalDate date) {
        return getPlannedCostOverTime().getValueFor(
                DateUtils.afterOrEquals(folio.getLastActiveDate(), date) ? folio.getLastActiveDate() : date);
    }

    /**
     * Read from the all-costs curve, whose construction may project payments past the period end.
     */
    public BigDecimal getCurrentActualValue() {
        return getAllCostsOverTime().getValueFor(evaluationDate);
    }

    public BigDecimal getActualCostOn(final LocalDate date) {
        return getAllCostsOverTime().getValueFor(
                DateUtils.afterOrEquals(folio.getLastActiveDate(), date) ? folio.getLastActiveDate() : date);
    }

    public BigDecimal getCurrentActualCostAt(final LocalDate date) {
        if (date == null) return null;
        return getAllCostsOverTime().getValueFor(date);
    }

    public BigDecimal getCurrentExpenseCost() {
        return getExpensesCostOverTime().getValueFor(evaluationDate);
    }

    /**
     * Weekly totals built from the cumulative planned costs, which stop at the evaluation date,
     * and split by the weekly periods of the clipped period.
     */
    public CostOverTime getPlannedWeeklyCostOverTime() {
        return getWeeklyCostOverTime(getPlannedCostsOverPeriod());
    }

    public CostOverTime getActualWeeklyCostOverTime() {
        return getWeeklyCostOverTime(getActualCostsOverPeriod());
    }

    /**
     * Uses payments of every actual position, not only the assigned and activated ones.
     */
    public CostOverTime getActualCostsOverPeriod() {
        return getCostsOverPeriod(getAllExpectedActualPayments());
    }

    public CostOverTime getPlannedCostsOverPeriod() {
        return getCostsOverPeriod(getPlannedPayments());
    }

    /**
     * A zero total scope never counts as complete. Because the completed scope is capped at the
     * total, completion in effect means the two are equal.
     */
    public boolean isCompleted() {
        return getTotalScopeSize().compareTo(BigDecimal.ZERO) > 0 &&
                getTotalScopeSize().compareTo(getCurrentCompletedScope()) <= 0;
    }

    /**
     * Order matters. A completed folio returns the evaluation date, and a cached value is returned
     * next. A folio whose completion is based on days returns its end date. Neither of those two
     * results is cached. Otherwise the estimated day count is truncated to an int (49.7 becomes
     * 49) and mapped to a working day in the schedule, or past the last planned day.
     */
    public synchronized LocalDate getEstimatedCompletionDate() {
        if (isCompleted()) return evaluationDate;
        if (estimatedCompletionDate != null) return estimatedCompletionDate;
        if (folio.isCompletionBasedOnDays()) return folio.getEndDate();
        final BigDecimal daysAtCompletion = getEstimatedTotalDaysAtCompletion();
        // No progress yields zero estimated days, so completion is taken to be the evaluation
        // date.
        if (daysAtCompletion == null || daysAtCompletion.compareTo(BigDecimal.ZERO) == 0) {
            estimatedCompletionDate = evaluationDate;
        } else {
            int numberOfPlannedDays = getWorkingSchedule().getNumberOfWorkingDays();
            LocalDate lastPlannedDay = getWorkingSchedule().getLastWorkingDay();
            int estimatedNbDaysAtCompletion = daysAtCompletion.intValue();

            if (estimatedNbDaysAtCompletion == numberOfPlannedDays) {
                estimatedCompletionDate = lastPlannedDay;
            }
            // Picks the n-th working day of the schedule. Example: 45 estimated days within 60
            // planned gives the working day at index 44.
            if (estimatedNbDaysAtCompletion < numberOfPlannedDays) {
                int i = 0;
                final List<LocalDate> workingDays = getWorkingSchedule().getWorkingDays();
                for (LocalDate workingDay : workingDays) {
                    if (i == estimatedNbDaysAtCompletion - 1) {
                        estimatedCompletionDate = workingDay;
                    }
                    i++;
                }
            } else {
                int nextWorkingDay = 0;
                LocalDate date = lastPlannedDay.plusDays(1);
                int daysToCompletion = estimatedNbDaysAtCompletion - numberOfPlannedDays;
                // only working days may become the estimated completion date
                for (; nextWorkingDay <= daysToCompletion; date = date.plusDays(1)) {
                    if (folio.getWeekDays().contains(date.getDayOfWeek())) {
                        nextWorkingDay++;
                        if (nextWorkingDay == daysToCompletion) {
                            estimatedCompletionDate = date;
                        }
                    }
                }
            }
        }
        return estimatedCompletionDate;
    }

    /**
     * ACTUAL and REVENUE use payments from assigned and activated positions plus expenses. Every
     * other type uses planned payments.
     */
    public Payments getAllPayments(ExpenditureCollectionType expenditureCollectionType) {
        switch (expenditureCollectionType) {
            case ACTUAL:
            case REVENUE:
                return new Payments(getAllActualPayments(), period);
            default:
                return new Payments(getPlannedPayments(), period);
        }
    }

    /**
     * Covers all actual positions, including any that are not assigned or not yet active.
     */
    public List<Payment> getAllExpectedActualPayments() {
        synchronized (allExpectedActualPayments) {
            if (! allExpectedActualPayments.isEmpty()) return allExpectedActualPayments;
            allExpectedActualPayments = getActualPayments(getActualPositions());
            return allExpectedActualPayments;
        }
    }

    /**
     * Covers only the positions that are assigned and active as of the reference date of
     * getAssignedAndActivatedPositions.
     */
    public List<Payment> getAllActualPayments() {
        synchronized (allActualPayments) {
            if (! allActualPayments.isEmpty()) return allActualPayments;
            allActualPayments = getActualPayments(getAssignedAndActivatedPositions());
            return allActualPayments;
        }
    }

    /**
     * Position payments over the clipped period, using the evaluation date, plus the cached actual
     * expense payments. They are merged into a new list so the cache is never mutated, then sorted
     * by incurred date.
     */
    private List<Payment> getActualPayments(final List<Position> positions) {
        List<Payment> actualPayments = newArrayList();
        final Period evaluationPeriod = new Period(period.start(), period.end(), folio.getNonWorkingDays());
        actualPayments.addAll(getPositionPayments(evaluationPeriod, positions));
        actualPayments.addAll(getActualExpensesPayments());
        Collections.sort(actualPayments, byIncurredDate());
        return actualPayments;
    }

    /**
     * Only affects weekly curves, which are not cached, so the flag applies from the next weekly
     * call.
     */
    public void setUseISO8061(boolean useISO8061) {
        this.useISO8061 = useISO8061;
    }

    /**
     * Fills the cached list in place with planned expense and planned position payments over the
     * clipped period, sorted by incurred date.
     */
    public List<Payment> getPlannedPayments() {
        synchronized (plannedPayments) {
            if (plannedPayments.isEmpty()) {
                plannedPayments.addAll(
                        getExpensePayments(new Period(period.start(), period.end(), folio.getNonWorkingDays()),
                                getPlannedExpenses()));
                plannedPayments.addAll(getPositionPayments(
                        new Period(period.start(), period.end(), folio.getNonWorkingDays()), getPlannedPositions()));
                Collections.sort(plannedPayments, byIncurredDate());
            }
            return plannedPayments;
        }
    }

    /**
     * One entry per day of the period: each working day gets total planned cost divided by total
     * working days, and every other day gets zero. Example: 30,000 over 60 working days gives 500
     * per working day.
     */
    private List<DatedAmount> getPlannedValues() {
        List<DatedAmount> plannedValues = newArrayList();
        final BigDecimal dailyPlannedValue = divide(getTotalPlannedCost(), getTotalWorkingDays(), 10);
        for (LocalDate date : period.days()) {
            final boolean isWorkingDay = getWorkingSchedule().isWorkingDay(date);
            plannedValues.add(new Cost(date, isWorkingDay ? dailyPlannedValue : ZERO, isWorkingDay));
        }
        return plannedValues;
    }

    public CostOrRevenue getType() {
        return type;
    }

    /**
     * The curve ends at the earlier of the period end and the evaluation date. maxValue is passed
     * through unchanged, and the shorter overloads pass null.
     */
    protected CostOverTime getCostsOverPeriod(final List<? extends DatedAmount> datedAmounts, final Period period,
                                              final BigDecimal maxValue) {
        return CostOverTime.getCostsOverTime(period.endingOn(
                        earliest(period.end(), evaluationDate)),
                getWorkingSchedule(), datedAmounts, maxValue);
    }

    protected CostOverTime getCostsOverPeriod(final List<? extends DatedAmount> datedAmounts,
                                              Period period) {
        return getCostsOverPeriod(datedAmounts, period, null);
    }

    protected CostOverTime getCostsOverPeriod(final List<? extends DatedAmount> datedAmounts) {
        return getCostsOverPeriod(datedAmounts, period);
    }

    protected CostOverTime getWeeklyCostOverTime(final CostOverTime costs) {
        return costs.byPeriods(period.getWeeklyPeriods(useISO8061), getWorkingSchedule());
    }

    /**
     * Copies the payments up to the period end. It then adds expense payments and payments from
     * positions projected past the folio end, for the days from the one after the period end up to
     * the completion date, and re-sorts the combined list by incurred date.
     */
    private List<Payment> extendPaymentsUntilEstimatedCompletionDate(final LocalDate completionDate,
                                                                  final List<Payment> paymentsUntilFolioEnd,
                                                                  final List<Expense> expenses, final List<Position> positions) {
        List<Payment> extendedPayments = newArrayList(paymentsUntilFolioEnd);
        LocalDate date = DateUtils.plusDays(period.end(), 1);
        extendedPayments.addAll(
                getExpensePayments(new Period(date, completionDate, folio.getNonWorkingDays()), expenses));
        List<Position> projectedPositions = Lists.newArrayList();
        for (Position position : positions) {
            projectedPositions.add(position.projectedAfterFolioEnd(completionDate, folio));
        }
        extendedPayments.addAll(
                getPositionPayments(new Period(date, completionDate, folio.getNonWorkingDays()), projectedPositions));
        Collections.sort(extendedPayments, byIncurredDate());
        return extendedPayments;
    }

    private List<Payment> getPositionPayments(final Period evaluationPeriod,
                                               final List<Position> positions) {
        // Position payments also depend on the evaluation date, while expense payments take only
        // the folio and the period.
        return Position.getPayments(folio, evaluationPeriod, evaluationDate, positions);
    }

    private List<Payment> getExpensePayments(final Period evaluationPeriod,
                                                final List<Expense> expenses) {
        return Expense.getPayments(folio, evaluationPeriod, expenses);
    }

    /**
     * Cached actual expense payments inside the clipped period, sorted by incurred date. Both the
     * actual payment lists and the expenses curve read this list.
     */
    private List<Payment> getActualExpensesPayments() {
        synchronized (expensePayments) {
            if (! expensePayments.isEmpty()) return expensePayments;
            Period evaluationPeriod = new Period(period.start(), period.end(), folio.getNonWorkingDays());
            expensePayments.addAll(getExpensePayments(evaluationPeriod, getActualExpenses()));
            Collections.sort(expensePayments, byIncurredDate());
            return expensePayments;
        }
    }

    /**
     * Earned value: total planned cost times the completion fraction. Example: 80,000 at index 25
     * gives 20,000.
     */
    public BigDecimal getCurrentProgressValue() {
        return multiply(getTotalPlannedCost(), divide(getCompletionIndex().getValue(), MathUtils.HUNDRED, 10), 10);
    }

}
