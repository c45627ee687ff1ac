package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

public class VACIndex extends AbstractIndex {

    private BigDecimal tolerance;
    private BigDecimal budgeted;
    private boolean asRatio;

    /**
     * Variance At Completion Index<br/>
     * 
     * VAC = BAC - EAC
     * 
     * @param costOrRevenue
     *            CostOrRevenue
     * @param budget
     *            BAC
     * @param eacIndex
     *            estimated cost at completion
     * @param tolerance
     *            tolerance rate
     * @param displayAsRatio
     *            should this index be displayed as percentage
     * 
     * @return how far we are from planned budget in absolute number
     */
    public VACIndex(CostOrRevenue costOrRevenue, BigDecimal budget, EVMEACIndex eacIndex, BigDecimal tolerance, boolean displayAsRatio) {
        super(displayAsRatio ? IndexType.VACP : IndexType.VAC, costOrRevenue);
        this.budgeted = budget;
        this.tolerance = tolerance;
        this.asRatio = displayAsRatio;
        // With no EAC value, the variance stays null and so does its ratio.
        if (eacIndex.getValue() != null) {
            this.value = budget.subtract(eacIndex.getValue());
        }
    }

    /**
     * By default use ratio %
     */
    public VACIndex(CostOrRevenue costOrRevenue, BigDecimal budget, EVMEACIndex eacIndex, BigDecimal tolerance) {
        this(costOrRevenue, budget, eacIndex, tolerance, true);
    }

    @Override
    public BigDecimal getValue() {
        return asRatio ? getRatioValue() : value;
    }

    @Override
    public String getStatus() {
        BigDecimal ratioValue = getRatioValue();
        if (ratioValue == null) {
            // Unlike the other indexes, this returns null rather than NONE when no ratio exists.
            return null;
        }
        if (ratioValue.compareTo(BigDecimal.ZERO) >= 0) {
            return "success";
        }
        // Tolerance is added in percentage points, so a ratio of -3 with tolerance 5 is "current".
        if (tolerance != null && ratioValue.add(tolerance).compareTo(BigDecimal.ZERO) >= 0) {
            return "current";
        }
        return "error";
    }

    @Override
    public BigDecimal optimalValue() {
        return BigDecimal.valueOf(Double.MAX_VALUE);
    }

    /**
     * A zero budget yields null instead of dividing by zero.
     */
    private BigDecimal getRatioValue() {
        return value == null || budgeted.compareTo(BigDecimal.ZERO) == 0 ? null
                : MathUtils.percent(value, budgeted);
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }

}
