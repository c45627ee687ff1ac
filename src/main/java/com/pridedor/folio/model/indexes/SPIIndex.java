package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

/**
 * See {@link #SPIIndex(CostOrRevenue, BigDecimal, BigDecimal, BigDecimal)}
 */
public class SPIIndex extends AbstractIndex {
    private BigDecimal tolerance;

    /**
     * Schedule Performance Index<br/>
     * 
     * SPI = EV / PV
     * 
     * @param earned
     *            Earned Value
     * @param planned
     *            Planned Value
     * @param tolerance
     *            tolerance rate
     * 
     * @return an index telling how far are we from planned
     *         work
     */
    public SPIIndex(CostOrRevenue costOrRevenue, BigDecimal earned, BigDecimal planned, BigDecimal tolerance) {
        super(IndexType.SPI, costOrRevenue);
        // A zero planned value leaves the index without a value, so the status becomes NONE
        // instead of failing on division by zero.
        this.value = planned.compareTo(BigDecimal.ZERO) == 0 ? null : MathUtils.divide(earned, planned, 10);
        this.tolerance = tolerance;
    }

    @Override
    public String getStatus() {
        if (value == null) {
            return NONE;
        }
        if (value.compareTo(BigDecimal.ONE) >= 0) {
            return "success";
        }
        // Tolerance is given in percent, so 10 means an SPI down to 0.90 still counts as
        // "current".
        if (tolerance != null && value.compareTo(BigDecimal.ONE.subtract(MathUtils.divide(tolerance, MathUtils.HUNDRED, 4))) >= 0) {
            return "current";
        }
        return "error";
    }

    @Override
    public BigDecimal optimalValue() {
        // Larger is better here, so the optimum is the largest double.
        return BigDecimal.valueOf(Double.MAX_VALUE);
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }

}
