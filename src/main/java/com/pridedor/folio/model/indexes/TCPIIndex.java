package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

/**
 * To-Complete Performance Index (TCPI).
 */
public class TCPIIndex extends CostIndex {

    /**
     * is determined by dividing the difference between the BAC and the EV by the difference between the BAC and the actual cost.
     *
     * @param costOrRevenue
     *            CostOrRevenue
     * @param projectBudget
     *            The Budget At Completion
     * @param actualCosts
     *            The Actual Cost
     * @param earnedValue
     *            The Earned Value
     * @param tolerance
     *            tolerance rate
     */
    public TCPIIndex(CostOrRevenue costOrRevenue, BigDecimal projectBudget, BigDecimal actualCosts, BigDecimal earnedValue, BigDecimal tolerance) {
        super(IndexType.TCPI, costOrRevenue, tolerance);
        // The value stays null unless the budget is non-zero and still above actual costs, so the
        // denominator is always positive.
        if (projectBudget.compareTo(BigDecimal.ZERO) != 0 && projectBudget.compareTo(actualCosts) > 0) {
            value = MathUtils.divide(projectBudget.subtract(earnedValue), projectBudget.subtract(actualCosts), 10);
        }
    }

    @Override
    public String getStatus() {
        // For revenue the index is inverted, so the same 0 to 1 "success" band applies in both
        // directions.
        BigDecimal valueToUse = isRevenue() && value != null ? MathUtils.divide(BigDecimal.ONE, value, 10) : value;
        if (valueToUse == null) {
            return NONE;
        }
        if (valueToUse.compareTo(BigDecimal.ONE) <= 0 && valueToUse.compareTo(BigDecimal.ZERO) >= 0) {
            return "success";
        }

        // Negative values never pass; with tolerance 10, values up to 1.10 are "current".
        if (getTolerance() != null &&
                valueToUse.compareTo(BigDecimal.ZERO) >= 0 &&
                valueToUse.compareTo(BigDecimal.ONE.add((MathUtils.divide(getTolerance(), MathUtils.HUNDRED, 10)))) <= 0) {
            return "current";
        }
        return "error";
    }

    @Override
    public BigDecimal optimalValue() {
        return new BigDecimal("0.50");
    }

}
