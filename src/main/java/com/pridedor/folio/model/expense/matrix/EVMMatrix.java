/*
 * Extends the expenditure matrix with earned-value figures. Completed scope units per date, taken
 * from the scope progress stats, are priced at the scope unit value into dated earned values,
 * which are then built into a cost-over-time series. That series, the planned value and the actual
 * payments over the period feed the EVM index list, from which the completion index and the
 * SPI-based projections are read. The per-date list, its series and the index list are each built
 * on first use and then cached, under guard objects so that concurrent callers build them only
 * once.
 */
package com.pridedor.folio.model.expense.matrix;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.indexes.CompletionIndex;
import com.pridedor.folio.model.indexes.EVMIndices;
import com.pridedor.folio.model.indexes.EVMIndicesList;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.service.expense.LazyList;
import com.pridedor.folio.service.jira.collectors.earnedvalue.ScopeProgressStats;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

import static com.pridedor.folio.model.comparator.PaymentIncurredDateComparator.byIncurredDate;
import static com.pridedor.folio.util.calendaring.DateUtils.afterOrEquals;
import static com.pridedor.folio.util.calendaring.DateUtils.beforeOrEquals;
import static com.pridedor.folio.util.calendaring.DateUtils.earliest;
import static com.pridedor.folio.util.math.MathUtils.divide;
import static com.pridedor.folio.util.math.MathUtils.min;
import static java.math.BigDecimal.ZERO;
import static java.math.BigDecimal.valueOf;
import static java.math.RoundingMode.HALF_UP;

public class EVMMatrix extends ExpenditureMatrix {

	/**
	 * Serialises the lazy build of evmIndicesList in getIndices.
	 */
	private final Object evmIndicesListGuard = new Object();

	/**
	 * Shared by getEarnedValuesOverTime and getEarnedValuesPerDate; the first calls the second
	 * while holding it, which works because Java monitors are reentrant.
	 */
	private final Object earnedValuesGuard = new Object();

	/**
	 * Null until getIndices first runs; it is rebuilt whenever it is null or holds no indices.
	 */
	private EVMIndicesList evmIndicesList;

	/**
	 * An empty series is the signal to compute, so a series that comes out empty is rebuilt on
	 * every call.
	 */
	private CostOverTime earnedValuesOverTime = CostOverTime.emptyCosts();

	/**
	 * Filled in place once, and the field itself is returned to callers rather than a copy.
	 */
	private List<EarnedValue> earnedValuesPerDate = Lists.newArrayList();

	public EVMMatrix(final CostOrRevenue type, final Folio folio, final Period period, final LocalDate evaluationDate,
					 final ScopeProgressStats scopeProgressStats, final LazyList<Expense> plannedExpenses,
					 final LazyList<Expense> actualExpenses, final LazyList<Position> plannedPositions,
					 final LazyList<Position> actualPositions) {
		super(type, folio, period, evaluationDate, scopeProgressStats, plannedExpenses, actualExpenses, plannedPositions, actualPositions);

		this.scopeProgressStats = scopeProgressStats;
	}

	@Override
	public EVMMatrix forPeriod(final Period period) {
		// Builds a fresh matrix over the same inputs, so none of this instance's cached values or
		// indices carry over to the new period.
		return new EVMMatrix(type, folio, period, evaluationDate, scopeProgressStats, plannedExpenses, actualExpenses, plannedPositions, actualPositions);
	}

	@Override
	public BigDecimal getEstimatedTotalDaysAtCompletion() {

		if (estimatedTotalDaysAtCompletion == null) {

			// With no earned value at the evaluation date there is no schedule performance to
			// project from, so zero is cached rather than leaving the field null.
			if (getCurrentEarnedValue().compareTo(ZERO) == 0) {
				estimatedTotalDaysAtCompletion = ZERO;
			} else {

				final EVMIndices maxIndices = getMaxIndices();

				if (maxIndices == null || maxIndices.getIndex(IndexType.SPI).getValue() == null) {
					estimatedTotalDaysAtCompletion = ZERO;
				} else {

					// Projected days are the planned working days divided by SPI, capped at
					// planned days plus MAX_PROJECTED_DAYS and rounded to whole days; e.g. 100
					// planned days at SPI 0.8 give 125, unless 100 plus the cap is smaller.
					final BigDecimal plannedDays = valueOf(getWorkingSchedule().getNumberOfWorkingDays());

					estimatedTotalDaysAtCompletion = min(
							divide(plannedDays, maxIndices.getIndex(IndexType.SPI).getValue(), 10).setScale(0, HALF_UP),
							plannedDays.add(MAX_PROJECTED_DAYS)).setScale(0, HALF_UP);
				}
			}
		}

		return estimatedTotalDaysAtCompletion;
	}

	@Override
	public BigDecimal getEstimatedCostAtCompletionAt(final LocalDate date) {

		// Estimate at completion is the total planned cost divided by the ratio EV/AC at the date;
		// e.g. planned 1000, EV 400 and AC 500 give 1000 / 0.8 = 1250.
		final BigDecimal ev = getEarnedValuesOverTime().getValueFor(date);

		// A zero EV or AC returns zero instead of dividing by a zero ratio.
		if (ev.compareTo(ZERO) == 0)
			return ZERO;

		final BigDecimal ac = getAllCostsOverTime().getValueFor(date);

		if (ac.compareTo(ZERO) == 0)
			return ZERO;

		return divide(getTotalPlannedCost(), divide(ev, ac, 10), 10);
	}

	@Override
	public CompletionIndex getCompletionIndex() {

		if (completionIndex == null)
			completionIndex = getCompletionIndexAt(evaluationDate);

		return completionIndex;
	}

	@Override
	public CompletionIndex getCompletionIndexAt(final LocalDate date) {

		// Returns null before any date comparison is made.
		if (date == null)
			return null;

		LocalDate actualDate = date;

		// When the requested date is on or after the folio's last active date, the indices are
		// read for the last active date instead.
		if (afterOrEquals(folio.getLastActiveDate(), date))
			actualDate = folio.getLastActiveDate();

		// The CI entry is cast to CompletionIndex, so the index list must hold that type under
		// IndexType.CI.
		return (CompletionIndex) getIndicesFor(actualDate).getIndex(IndexType.CI);
	}

	public BigDecimal getCurrentEarnedValue() {
		// Unlike getEarnedValueOn, this reads the series at the evaluation date without moving it
		// to the last active date.
		return getEarnedValuesOverTime().getValueFor(evaluationDate);
	}

	public BigDecimal getEarnedValueOn(final LocalDate date) {

		LocalDate actualDate = date;

		if (afterOrEquals(folio.getLastActiveDate(), date))
			actualDate = folio.getLastActiveDate();

		return getEarnedValuesOverTime().getValueFor(actualDate);
	}

	public BigDecimal getEarnedValueFor(final Period period) {
		// Takes the final amount of the series built over the given period instead of the matrix's
		// own period.
		return getEarnedValuesOverPeriod(period).finalAmount();
	}

	public CostOverTime getEarnedWeeklyCostOverTime() {
		return getWeeklyCostOverTime(getEarnedValuesOverPeriod());
	}

	private CostOverTime getEarnedValuesOverPeriod(final Period period) {
		return getCostsOverPeriod(getEarnedValuesPerDate(), period, getTotalPlannedCost());
	}

	public CostOverTime getEarnedValuesOverPeriod() {
		return getCostsOverPeriod(getEarnedValuesPerDate(), period, getTotalPlannedCost());
	}

	public EVMIndices getIndicesFor(final LocalDate date) {
		return getIndices().getIndicesFor(date);
	}

	public EVMIndices getIndicesForEvaluationDate() {
		return getIndices().getIndicesFor(evaluationDate);
	}

	public EVMIndicesList getIndices() {

		synchronized (evmIndicesListGuard) {

			// An existing list with no indices is treated as not yet built and is recomputed.
			if (evmIndicesList == null || evmIndicesList.getIndices().isEmpty()) {

				// Actual cost is the expected actual payments spread over the period's working
				// schedule.
				final CostOverTime actualCost = CostOverTime.getCostsOverTime(period, getWorkingSchedule(),
																			  getAllExpectedActualPayments());

				final BigDecimal totalDays = getWorkingSchedule().forPeriod(period).countWorkingDays();

				// Counts working days from the period start up to the evaluation date, or up to
				// the period end if that is earlier; an evaluation date past the end therefore
				// makes completedDays equal totalDays.
				final BigDecimal completedDays =
						getWorkingSchedule().forPeriod(new Period(period.start(), earliest(evaluationDate, period.end()))).countWorkingDays();

				// Tolerance and reserve go through double and are rounded to two decimals before
				// use.
				final BigDecimal tolerance = valueOf(folio.getTolerance().doubleValue()).setScale(2, HALF_UP);
				final BigDecimal reserve = valueOf(folio.getReserve().doubleValue()).setScale(2, HALF_UP);

				// getEarnedValuesOverTime takes earnedValuesGuard here while evmIndicesListGuard
				// is still held.
				evmIndicesList = EVMIndicesList.create(type, getPlannedValueOverTime(), actualCost, getEarnedValuesOverTime(),
														   period, tolerance, reserve, totalDays, completedDays);
			}

			return evmIndicesList;
		}
	}

	public CostOverTime getEarnedValuesOverTime() {

		synchronized (earnedValuesGuard) {

			if (earnedValuesOverTime.isEmpty()) {

				// The series runs over the matrix period on its working schedule, with the total
				// planned cost passed alongside the dated earned values.
				earnedValuesOverTime =
						CostOverTime.getCostsOverTime(period, getWorkingSchedule(), getEarnedValuesPerDate(), getTotalPlannedCost());
			}

			return earnedValuesOverTime;
		}
	}

	@Override
	public BigDecimal getPlannedValueOn(final LocalDate date) {

		LocalDate actualDate = date;

		if (afterOrEquals(folio.getLastActiveDate(), date))
			actualDate = folio.getLastActiveDate();

		return getPlannedValueOverTime().getValueFor(actualDate);
	}

	@Override
	public BigDecimal getCurrentPlannedValue() {
		// Reads at the evaluation date without the last-active-date adjustment that
		// getPlannedValueOn applies.
		return getPlannedValueOverTime().getValueFor(evaluationDate);
	}

	@Override
	public BigDecimal getCurrentProgressValue() {
		// Progress goes through the last-active-date adjustment, unlike getCurrentEarnedValue.
		return getEarnedValueOn(evaluationDate);
	}

	private List<EarnedValue> getEarnedValuesPerDate(final Map<LocalDate, BigDecimal> earnedUnitsPerDate,
													 final BigDecimal earnedUnitValue) {

		final List<EarnedValue> earnedValuesPerDate = Lists.newArrayList();

		// Builds one EarnedValue per date, all priced at the same unit value; the map's iteration
		// order does not matter because the list is sorted by incurred date afterwards.
		earnedUnitsPerDate.forEach((date, earnedUnits) ->
								   earnedValuesPerDate.add(EarnedValue.earnedValue(date, earnedUnits, earnedUnitValue)));

		earnedValuesPerDate.sort(byIncurredDate());

		return earnedValuesPerDate;
	}

	private List<EarnedValue> getEarnedValuesPerDate() {

		synchronized (earnedValuesGuard) {

			// If the stats yield no dates, the list stays empty and the build is retried on the
			// next call.
			if (earnedValuesPerDate.isEmpty()) {

				earnedValuesPerDate.addAll(
						getEarnedValuesPerDate(scopeProgressStats.getDatedCompletedOverTime(), getScopeUnitValue()));
			}

			return earnedValuesPerDate;
		}
	}

	private EVMIndices getMaxIndices() {

		// A null result here makes getEstimatedTotalDaysAtCompletion fall back to zero.
		EVMIndices indices = getIndices().getLastIndices();

		// When the last computed indices fall on or after the evaluation date, they are replaced
		// by the indices for the evaluation date itself.
		if (indices != null && beforeOrEquals(indices.getDate(), evaluationDate)) {
			indices = getIndices().getIndicesFor(evaluationDate);
		}

		return indices;
	}
}
