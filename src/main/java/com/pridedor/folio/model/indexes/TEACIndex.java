package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

/**
 * Predicts the time needed to complete, given the current schedule performance
 */
public class TEACIndex extends AbstractIndex {

    private BigDecimal workingDays;
    private BigDecimal tolerance;

    /**
     * Time Estimate At Completion<br/>
     * 
     * Time estimated to complete task accounting for Schedule Performance Index
     * 
     * TEAC = working days / SchedulePI
     * 
     * @param costOrRevenue
     *            CostOrRevenue
     * @param totalValue
     *            Budget At Completion
     * @param earnedValue
     *            Earned Value
     * @param schedulePerformanceIndex
     *            Schedule Perf Index
     * @param workingDays
     *            Working Days
     * @param tolerance
     *            tolerance rate
     * 
     * @return the time required in working days to complete, knowing our current speed
     */
    public TEACIndex(CostOrRevenue costOrRevenue, BigDecimal totalValue, BigDecimal earnedValue, SPIIndex schedulePerformanceIndex, BigDecimal workingDays, BigDecimal tolerance) {
        super(IndexType.TEAC, costOrRevenue);
        this.workingDays = workingDays;
        this.tolerance = tolerance;
        // When everything is earned, zero days remain, so the value is zero whatever the SPI.
        if (totalValue.subtract(earnedValue).compareTo(BigDecimal.ZERO) == 0) {
            this.value = BigDecimal.ZERO;
        } else {
            // A missing or zero SPI leaves the value null, and the status becomes NONE.
            if (schedulePerformanceIndex.getValue() != null && schedulePerformanceIndex.getValue().compareTo(BigDecimal.ZERO) != 0) {
                this.value = MathUtils.divide(this.workingDays, schedulePerformanceIndex.getValue(), 10);
            }
        }
    }

    /**
     * Time Estimate At Completion Through<br/>
     * 
     * Time estimated to complete task accounting for Schedule Performance Index.
     * 
     * TEAC = planned duration / SchedulePI
     * 
     * @param costOrRevenue
     *            CostOrRevenue
     * @param plannedDuration
     *            Planned Duration
     * @param schedulePerformanceIndex
     *            Schedule Perf Index
     * @param tolerance
     *            tolerance rate
     * 
     * @return the time required in working days to complete, knowing our current speed
     */
    public TEACIndex(CostOrRevenue costOrRevenue, BigDecimal plannedDuration, SPIIndex schedulePerformanceIndex, BigDecimal tolerance) {
        // This form uses the planned duration as the working days that getStatus compares against.
        super(IndexType.TEACT, costOrRevenue);
        this.workingDays = plannedDuration;
        this.tolerance = tolerance;
        if (plannedDuration.compareTo(BigDecimal.ZERO) == 0) {
            this.value = BigDecimal.ZERO;
        } else {
            if (schedulePerformanceIndex.getValue() != null && schedulePerformanceIndex.getValue().compareTo(BigDecimal.ZERO) != 0) {
                this.value = MathUtils.divide(plannedDuration, schedulePerformanceIndex.getValue(), 10);
            }
        }
    }

    @Override
    public String getStatus() {
        if (value == null) {
            return NONE;
        }
        // Compared against the working days (or planned duration) given to the constructor; estimates
        // at or below plan succeed.
        if (value.compareTo(workingDays) <= 0) {
            return "success";
        }

        // With 20 working days and tolerance 10, up to 22 days is "current".
        if (tolerance != null && value.compareTo(workingDays.add(workingDays.multiply(MathUtils.divide(tolerance, MathUtils.HUNDRED, 4)))) <= 0) {
            return "current";
        }
        return "error";
    }

    @Override
    public BigDecimal optimalValue() {
        // Smaller is better, so the optimum is the most negative double.
        return BigDecimal.valueOf(-Double.MAX_VALUE);
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }

}
