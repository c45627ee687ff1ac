package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

/**
 * To-Complete Schedule Performance Index
 * 
 * is determined by dividing the difference between the total work desired and the work completed by the difference between the total work desired and the actual hours worked.
 */
public class TSPIIndex extends AbstractIndex {

    private BigDecimal tolerance;

    /**
     * To Complete Project Performance Index<br/>
     * 
     * tcspi = (total duration - earned schedule) / (duration - time worked)
     * 
     * @param costOrRevenue
     *            CostOrRevenue
     * @param budgettedDuration
     *            Planned (budgeted) total duration
     * @param totalDurationDesired
     *            the total duration desired (same as budgeted, or different estimate)
     * @param earnedSchedule
     *            the time equivalent of earned value
     * @param totalHoursWorked
     *            the time actual worked
     * @param tolerance
     *            tolerance percentage
     */
    public TSPIIndex(CostOrRevenue costOrRevenue, BigDecimal budgettedDuration, BigDecimal totalDurationDesired, BigDecimal earnedSchedule, BigDecimal totalHoursWorked, BigDecimal tolerance) {
        super(IndexType.TSPI, costOrRevenue);
        this.tolerance = tolerance;
        // Equal desired duration and hours worked would divide by zero, so the value stays null
        // and the status is NONE.
        if (totalDurationDesired.compareTo(totalHoursWorked) != 0) {
            value = MathUtils.divide(budgettedDuration.subtract(earnedSchedule), totalDurationDesired.subtract(totalHoursWorked), 10);
        }
    }

    @Override
    public String getStatus() {
        if (value == null) {
            return NONE;
        }
        if (value.compareTo(BigDecimal.ONE) <= 0 && value.compareTo(BigDecimal.ZERO) >= 0) {
            return "success";
        }

        // Tolerance is in percent, so 10 allows values up to 1.10; negative values are always
        // "error".
        if (tolerance != null &&
                value.compareTo(BigDecimal.ZERO) >= 0 &&
                value.compareTo(BigDecimal.ONE.add((MathUtils.divide(tolerance, MathUtils.HUNDRED, 4)))) <= 0) {
            return "current";
        }
        return "error";
    }

    @Override
    public BigDecimal optimalValue() {
        return new BigDecimal("1.00");
    }

}
