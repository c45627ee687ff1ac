package com.pridedor.folio.model.expense;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.comparator.CostDateComparator;
import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * A series of accumulated costs, one per date, also indexed by date.
 */
public class CostOverTime implements Serializable {

    private static final long serialVersionUID = -197138791715198978L;

    List<Cost> costs = Lists.newArrayList();
    Map<LocalDate, Cost> costsByDate = new HashMap<LocalDate, Cost>();

    public static CostOverTime emptyCosts() {
        return new CostOverTime(new ArrayList<Cost>());
    }

    /**
     *
     * @param period            the period
     * @param datedAmounts a set of payments at different dates
     */
    public static CostOverTime getCostsOverTime(Period period, DatedAmount... datedAmounts) {
        return getCostsOverTime(period, null, Arrays.asList(datedAmounts));
    }

    /**
     *
     * @param period        the period
     * @param datedAmounts  a set of payments at different dates
     */
    public static CostOverTime getCostsOverTime(Period period, List<? extends DatedAmount> datedAmounts) {
        return getCostsOverTime(period, null, datedAmounts);
    }

    /**
     *
     * @param period            the period
     * @param workingSchedule   the working days signaled by the working schedule to tag costs on each working day
     * @param datedAmounts      a set of payments at different dates
     * @param maxValue          the maximum value that an amount may accumulate (e.g. total value)
     */
    public static CostOverTime getCostsOverTime(Period period, WorkingSchedule workingSchedule, List<? extends DatedAmount> datedAmounts, BigDecimal maxValue) {
        List<Cost> costs = Lists.newArrayList();

        LocalDate endDate = period.end();
        LocalDate currentDate = period.start();
        BigDecimal previousTotal = BigDecimal.ZERO;

        Iterator<? extends DatedAmount> paymentsIterator = datedAmounts.iterator();
        DatedAmount currentPayment = paymentsIterator.hasNext() ? paymentsIterator.next() : null;

        // Skip payments dated before the period
        while (currentPayment != null && period.start().isAfter(currentPayment.getDate())) {
            currentPayment = paymentsIterator.hasNext() ? paymentsIterator.next() : null;
        }

        // Walks day by day from the period start to the period end inclusive, emitting exactly one
        // cost per day, so a ten day period yields ten costs even when no payment falls in it.
        while (DateUtils.beforeOrEquals(endDate, currentDate)) {
            BigDecimal totalCostAtCurrentDate = previousTotal;

            // Payments must be sorted by date ascending: only payments dated on or before the
            // current day are consumed, and an out-of-order earlier payment left behind a later
            // one is folded into the later day instead of its own.
            while (currentPayment != null && DateUtils.beforeOrEquals(currentDate, currentPayment.getDate())) {
                totalCostAtCurrentDate = totalCostAtCurrentDate.add(currentPayment.getAmount());
                // Caps the running total at maxValue after each payment; with a null maxValue the
                // total is left uncapped by this call. For example, payments 60 and 70 with
                // maxValue 100 give totals 60 then 100, not 130.
                totalCostAtCurrentDate = MathUtils.min(maxValue, totalCostAtCurrentDate);

                if (paymentsIterator.hasNext()) {
                    currentPayment = paymentsIterator.next();
                } else {
                    currentPayment = null;
                }
            }

            // A day counts as working when no schedule is given, so the two-argument overloads tag
            // every day as working.
            costs.add(new Cost(currentDate, totalCostAtCurrentDate, workingSchedule == null || workingSchedule.isWorkingDay(currentDate)));
            previousTotal = totalCostAtCurrentDate;
            currentDate = DateUtils.plusDays(currentDate, 1);
        }

        return new CostOverTime(costs);
    }

    public static CostOverTime getCostsOverTime(Period period, WorkingSchedule workingSchedule, List<? extends DatedAmount> datedAmounts) {
        return getCostsOverTime(period, workingSchedule, datedAmounts, null);
    }

    public static CostOverTime mergedCostsOverTime(Period period, Collection<CostOverTime> costsOverTime) {
        List<Cost> mergedCosts = Lists.newArrayList();

        if (!period.isEmpty()) {
            for (LocalDate day : period.days()) {
                BigDecimal sumForDay = BigDecimal.ZERO;
                boolean isWorkingDay = false;

                for (CostOverTime costs : costsOverTime) {
                    Cost dayCost = costs.findCostFor(day);

                    // A series with gaps (such as one already grouped by periods) has no entry for
                    // most days; a day on or after its last date then takes the last cost. Days
                    // before it with no entry contribute nothing.
                    if (dayCost.isUndefined() && !costs.isEmpty() && DateUtils.beforeOrEquals(day, costs.getLastDayCost().getDate())) {
                        dayCost = costs.getLastDayCost();
                    }

                    if (!dayCost.isUndefined()) {
                        sumForDay = sumForDay.add(dayCost.getAmount());

                        // The merged day is working if any contributing series marks it as
                        // working.
                        if (dayCost.isWorkingDay()) {
                            isWorkingDay = true;
                        }
                    }
                }

                mergedCosts.add(new Cost(day, sumForDay, isWorkingDay));
            }
        }

        return new CostOverTime(mergedCosts);
    }



    /**
     * Gets the cost at the end date of each of the given periods.
     *
     * @param periods the periods
     * @return a list of dates and its costs metadata
     */
    public List<Cost> byPeriods(List<Period> periods) {
        List<Cost> costByPeriod = Lists.newArrayList();

        for (Period period : periods) {
            costByPeriod.add(findCostFor(period.end()));
        }

        return costByPeriod;
    }

    /**
     * Returns the same list of costs but converted by periods
     *
     * @param periods           the periods required to perform the conversion (group by periods)
     * @param workingSchedule   the working days signaled by the working schedule to tag costs on each working day
     * @return costs by period
     */
    public CostOverTime byPeriods(List<Period> periods, WorkingSchedule workingSchedule) {
        List<Cost> costsByPeriod = Lists.newArrayList();

        if (!costs.isEmpty()) {
            Iterator<Period> periodsIterator = periods.iterator();

            if (periodsIterator.hasNext()) {
                Period period = periodsIterator.next();
                // Seed for the first period, used only if no cost falls inside it before a later
                // period is reached; its date is the period start, not the end.
                Cost periodCost = new Cost(period.start(), BigDecimal.ZERO, workingSchedule.isWorkingDay(period.start()));

                for (Cost cost : costs) {
                    if (period.contains(cost.getDate())) {
                        // Keeps the latest cost inside the current period, relying on costs being
                        // sorted by date, so each period reports its closing value.
                        periodCost = cost;
                    } else if (period.endsBefore(cost.getDate())) {
                        costsByPeriod.add(periodCost);

                        // Periods with no cost of their own repeat the previous period's closing
                        // cost until the period holding the current cost is found.
                        while (periodsIterator.hasNext()) {
                            period = periodsIterator.next();

                            if (period.contains(cost.getDate())) {
                                break;
                            }

                            costsByPeriod.add(periodCost);
                        }

                        periodCost = cost;
                    }
                }

                // The size check stops the last period being added twice when the loop already
                // emitted it.
                if (period.contains(periodCost.getDate()) && costsByPeriod.size() < periods.size()) {
                    costsByPeriod.add(periodCost);
                }

                while (periodsIterator.hasNext()) {
                    period = periodsIterator.next();
                    // Periods after the last cost carry the final amount forward, dated at each
                    // period end.
                    costsByPeriod.add(new Cost(period.end(), periodCost.getAmount(), workingSchedule.isWorkingDay(period.end())));
                }
            }
        }

        return new CostOverTime(costsByPeriod);
    }

    public List<Cost> list() {
        return Collections.unmodifiableList(costs);
    }

    public Cost findCostFor(LocalDate date) {
        // Never returns null: unknown dates yield an undefined cost that callers check with
        // isUndefined.
        return costsByDate.containsKey(date) ? costsByDate.get(date) : Cost.undefinedCostOn(date);
    }

    public BigDecimal getValueFor(LocalDate date) {
        if (date == null) { return null; }
        if (costs.isEmpty()) { return BigDecimal.ZERO; }
        // Before the series the value is zero and after it the final amount, so only gaps inside
        // the range give null.
        if (date.isBefore(costs.get(0).getDate())) { return BigDecimal.ZERO; }
        if (date.isAfter(getLastDayCost().getDate())) { return finalAmount(); }

        Cost cost = findCostFor(date);

        // Scale 10 matches finalAmount and initialAmount so results compare and subtract
        // consistently.
        return cost.isUndefined() ? null : cost.getAmount().setScale(10, RoundingMode.HALF_UP);
    }

    /**
     * Finds the latest day's cost of the series that is smaller or equal to a given value.
     *
     * Since this series is already sorted when created, and the first matching will be result, this lookup
     * only makes sense when searching against a strictly ascending series. That's why the series is sorted
     * in descending order to execute the search, and this order is reset back to the ascending order after
     * the searching is concluded, so the series does not suffer any modification of its status.
     *
     * @param searchedCost the searched value
     * @return the latest day's cost in the series matching the given value
     */
    public Cost findFirstCostSmallerOrEqualTo(final BigDecimal searchedCost) {
        if (costs.isEmpty()) {
            return null;
        }

        // Reverses the shared list in place and restores it by sorting by date afterwards; the
        // instance must not be read concurrently during this call, and the restore assumes the
        // list was date-ordered to begin with.
        Collections.reverse(costs);

        Cost cost = Iterables.find(costs, new Predicate<Cost>() {
            public boolean apply(Cost cost) {
                return searchedCost.compareTo(cost.getAmount()) >= 0;
            }
        }, null);

        Collections.sort(costs, CostDateComparator.byDate());

        if (cost != null) {
            return cost;
        }

        return null;
    }

    /**
     * Finds the first day's cost of the series that matches being greater than a given value.
     *
     * Since the list is pre-sorted in ascending order, the first day's cost matching the searching condition will
     * be the result.
     *
     * @param searchedCost      the searched value
     * @return the first day's cost in the series matching the given value
     */
    public Cost findFirstCostGreaterThan(final BigDecimal searchedCost) {
        if (costs.isEmpty()) {
            return null;
        }

        Cost cost = Iterables.find(costs, new Predicate<Cost>() {
            public boolean apply(Cost cost) {
                // Returns the earliest cost strictly above the value, which is the crossing point
                // only when amounts never decrease over time.
                return searchedCost.compareTo(cost.getAmount()) < 0;
            }
        }, null);

        if (cost != null) {
            return cost;
        }

        return null;
    }

    public Cost getLastDayCost() {
        return !costs.isEmpty() ? costs.get(costs.size() - 1) : null;
    }

    public int size() {
        return costs.size();
    }

    /**
     * The final amount, i.e. the last day amount
     *
     * @return the final amount
     */
    public BigDecimal finalAmount() {
        Cost lastDayCost = getLastDayCost();

        if (lastDayCost != null) {
            return lastDayCost.getAmount().setScale(10, RoundingMode.HALF_UP);
        }

        return BigDecimal.ZERO;
    }


    /**
     * Gets the cost variation between the day before the period starts and the period end.
     *
     * @param period the period
     * @return          the cost variation for the period
     */
    public BigDecimal getPeriodCostVariation(Period period) {
        BigDecimal costAtPeriodEnd = getValueFor(period.end());
        // Uses the day before the start so a payment on the first day of the period counts as part
        // of its variation.
        BigDecimal costAtPeriodStart = getValueFor(DateUtils.minusDays(period.start(), 1));

        // With no defined value before the period, the whole end value counts as the variation, or
        // null when that is also undefined.
        if(costAtPeriodStart == null)
            return costAtPeriodEnd != null ? costAtPeriodEnd :  null;

        if (costAtPeriodEnd == null)
            return finalAmount().subtract(costAtPeriodStart);

        return costAtPeriodEnd.subtract(costAtPeriodStart);
    }

    public boolean isEmpty() {
        return costs.isEmpty();
    }

    public LocalDate getStartDate() {
        Cost firstCost = getFirstCost();

        return firstCost != null ? firstCost.getDate() : null;
    }

    public BigDecimal initialAmount() {
        Cost firstCost = getFirstCost();

        return (firstCost != null) ? firstCost.getAmount().setScale(10, RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public Cost getFirstCost() {
        return isEmpty() ? null : costs.get(0);
    }

    /**
     * Returns the same list of costs but with their amounts in the currency determined by the currency
     * exchange rates.
     *
     * @param rates             the currency rates object containing the currency conversion details
     * @return costs over time with converted amounts
     * */
    public CostOverTime convert(CurrencyRates rates) {
        if (rates.isEmpty()) {
            // Returns this same instance rather than a copy when there is nothing to convert; the
            // exchange-rate overload does the same for null or exactly one.
            return this;
        }

        List<Cost> converted = Lists.newArrayList();

        for (Cost cost : costs) {
            converted.add(cost.convert(rates));
        }

        return new CostOverTime(converted);
    }

    /**
     * Returns the same list of costs but with their amounts in the currency determined by the exchange
     * rate.
     *
     * @param exchangeRate      the exchange rate to apply for all costs in the series
     * @return costs over time with converted amounts
     */
    public CostOverTime convert(BigDecimal exchangeRate) {
        // equals on BigDecimal is scale-sensitive, so a rate of 1.00 still converts every cost.
        if (exchangeRate == null || exchangeRate.equals(BigDecimal.ONE)) {
            return this;
        }

        List<Cost> converted = Lists.newArrayList();

        for (Cost cost : costs) {
            converted.add(cost.convert(exchangeRate));
        }

        return new CostOverTime(converted);
    }

    private CostOverTime(List<Cost> costs) {
        // Keeps the given list itself, so later reordering of it, as in
        // findFirstCostSmallerOrEqualTo, is visible here. For duplicate dates the index holds the
        // last cost with that date.
        this.costs = costs;

        for (Cost cost : costs) {
            costsByDate.put(cost.getDate(), cost);
        }
    }
}
