/*
 * Builds, from the earned value curve, one EVMIndices entry per earned cost and then answers
 * lookups by date. Each entry pairs that date's earned value with the planned and actual values
 * for the same date and with the planned curve's last-day amount. Both public factories run
 * createIndices and differ only in its last flag, which also computes earned schedule and actual
 * time. Entries keep the order of earned.list(), and getIndicesFor treats the first and last
 * entries as the range it searches.
 */
package com.pridedor.folio.model.indexes;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.expense.Cost;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.math.MathUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;

public class EVMIndicesList implements Serializable {

    private static final long serialVersionUID = 2499770587003634170L;
    /**
     * Filled by createIndices and returned as is by getIndices, so changes a caller makes are seen
     * by the lookups. getIndicesFor locks on this list while it searches.
     */
    private List<EVMIndices> indices;

    private EVMIndicesList(List<EVMIndices> indices) {
        this.indices = indices;
    }

    public static EVMIndicesList create(final CostOrRevenue costOrRevenue,
                                        CostOverTime planned,
                                        CostOverTime actual,
                                        CostOverTime earned,
                                        Period period,
                                        BigDecimal tolerance,
                                        BigDecimal reserve,
                                        BigDecimal nbOfWorkingDays,
                                        BigDecimal workedDays) {
        return createIndices(costOrRevenue, planned, actual, earned, period, tolerance, reserve, nbOfWorkingDays, workedDays, false);
    }

    public static EVMIndicesList createWithESIndices(final CostOrRevenue costOrRevenue,
                                        CostOverTime planned,
                                        CostOverTime actual,
                                        CostOverTime earned,
                                        Period period,
                                        BigDecimal tolerance,
                                        BigDecimal reserve,
                                        BigDecimal nbOfWorkingDays,
                                        BigDecimal workedDays) {
        return createIndices(costOrRevenue, planned, actual, earned, period, tolerance, reserve, nbOfWorkingDays, workedDays, true);
    }

    public EVMIndices getIndicesFor(final LocalDate date) {
        synchronized (indices) {
            // isEmpty is tested before the end accessors, which return null on an empty list, so
            // the bound checks never dereference null. A date outside the first..last range
            // returns an empty entry without a scan.
            if (date == null || indices.isEmpty() || date.isBefore(getFirstIndices().getDate()) || date.isAfter(getLastIndices().getDate()))
                return EVMIndices.getEmptyEVMIndices(date);
            // Only an entry whose date compares equal matches. A date inside the range with no
            // earned cost on it still gets the empty default.
            return Iterables.find(indices, new Predicate<EVMIndices>() {
                @Override
                public boolean apply(EVMIndices evmIndices) {
                    return evmIndices.getDate().compareTo(date) == 0;
                }
            }, EVMIndices.getEmptyEVMIndices(date));
        }
    }

    public List<EVMIndices> getIndices() {
        return indices;
    }

    /**
     * Both end accessors return null on an empty list, not an empty entry.
     */
    public EVMIndices getLastIndices() {
        return !indices.isEmpty() ? indices.get(indices.size() - 1) : null;
    }

    public EVMIndices getFirstIndices() {
        return !indices.isEmpty() ? indices.get(0) : null;
    }

    public boolean hasEarnedScheduleIndices(){
        // Every entry of one list comes from the same branch of createIndices, so the first entry
        // answers for all of them.
        if (!indices.isEmpty()) {
            return indices.get(0).hasEarnedValueIndices();
        }
        return false;
    }

    private static EVMIndicesList createIndices(final CostOrRevenue costOrRevenue,
                                                CostOverTime planned,
                                                CostOverTime actual,
                                                CostOverTime earned,
                                                Period period,
                                                BigDecimal tolerance,
                                                BigDecimal reserve,
                                                BigDecimal nbOfWorkingDays,
                                                BigDecimal workedDays, boolean withESIndices) {
        List<EVMIndices> indices = Lists.newArrayList();
        List<Cost> earnedCosts = earned.list();
        // if there is no earned value, we don't do anything: we just return an empty EVMIndicesList
        if (!earnedCosts.isEmpty()) {
            LocalDate date = earnedCosts.get(0).getDate();
            LocalDate endDate = DateUtils.earliest(period.end(), TimeUtils.today());
            // Nothing is built unless DateUtils.afterOrEquals(period.start(), first earned date)
            // holds; otherwise the list stays empty.
            if(DateUtils.afterOrEquals(period.start(), date)) {
                // The bound is tested before date is reassigned, so it sees the previous entry's
                // date (the first earned date on entry). An entry is therefore added before its
                // own date is tested.
                for (int i = 0; i < earnedCosts.size() && DateUtils.beforeOrEquals(endDate, date); i++) {
                    date = earnedCosts.get(i).getDate();
                    BigDecimal bac = planned.getLastDayCost().getAmount();
                    BigDecimal pv = planned.getValueFor(date);
                    BigDecimal ac = actual.getValueFor(date);
                    BigDecimal ev = earnedCosts.get(i).getAmount();
                    if (withESIndices) {
                        BigDecimal es = computeEarnedSchedule(ev, planned, period.start());
                        BigDecimal at = computeActualTime(period.start(), date);
                        indices.add(EVMIndices.create(date, costOrRevenue, nbOfWorkingDays, workedDays, bac, pv, ac, ev, es, at, tolerance, reserve));
                    } else {
                        indices.add(EVMIndices.create(date, costOrRevenue, nbOfWorkingDays, workedDays, bac, pv, ac, ev, tolerance, reserve));
                    }
                }
            }
        }
        return new EVMIndicesList(indices);
    }

    private static BigDecimal computeActualTime(LocalDate periodStartDate, LocalDate evaluationDate) {
        // Counts the start day itself: if daysBetween gives 9, AT is 10.00.
        return new BigDecimal(DateUtils.daysBetween(periodStartDate, evaluationDate) + 1).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private static BigDecimal computeEarnedSchedule(BigDecimal ev, CostOverTime planned, LocalDate periodStartDate){
        Cost pvCost = planned.findFirstCostSmallerOrEqualTo(ev);
        // With no planned cost at or below ev, a zero-amount cost dated the day before the period
        // start is used, so the whole-day part shrinks by one day and interpolation starts from
        // zero.
        if (pvCost == null) {
            pvCost = new Cost(DateUtils.minusDays(periodStartDate, 1), BigDecimal.ZERO, true);
        }
        LocalDate esDate = pvCost.getDate();
        BigDecimal es = new BigDecimal(DateUtils.daysBetween(periodStartDate, esDate) + 1);
        Cost pvCostPlus1 = planned.findFirstCostGreaterThan(ev);
        // Without a later planned cost above ev, ES stays a whole number of days at scale 0.
        // Example: pvCost 100 on day 5, next cost 200, ev 150 gives 5 + 0.50 = 5.50.
        if(pvCostPlus1 != null){
            es = es.add(interpolateEarnedSchedule(ev, pvCost, pvCostPlus1)).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return es;
    }

    private static BigDecimal interpolateEarnedSchedule(BigDecimal ev, Cost pvCost, Cost pvCostPlus1) {
        // equals also compares scale, so 150 against 150.00 falls through to the division, whose
        // zero numerator gives the same result.
        if (ev.equals(pvCost.getAmount()))
            return BigDecimal.ZERO;
        return MathUtils.divide(
                ev.subtract(pvCost.getAmount()),
                (pvCostPlus1.getAmount().subtract(pvCost.getAmount())),
                2);
    }

}
