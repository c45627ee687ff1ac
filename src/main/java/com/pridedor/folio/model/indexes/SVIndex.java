package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

public class SVIndex extends AbstractIndex {

    private BigDecimal tolerance;
    private BigDecimal planned;
    private boolean asRatio;

    /**
     * Schedule Variance Index<br/>
     * 
     * SV = EV - PV
     * 
     * @param costOrRevenue
     *            CostOrRevenue
     * @param earned
     *            Earned Value
     * @param planned
     *            Planned Value
     * @param tolerance
     *            tolerance rate
     * @param displayAsRatio
     *            should this index be displayed as percentage
     * 
     * @return an index telling how far are we from planned
     *         work in absolute numbers
     */
    public SVIndex(CostOrRevenue costOrRevenue, BigDecimal earned, BigDecimal planned, BigDecimal tolerance, boolean displayAsRatio) {
        super(displayAsRatio ? IndexType.SVP : IndexType.SV, costOrRevenue);
        this.planned = planned;
        this.tolerance = tolerance;
        this.asRatio = displayAsRatio;
        // The absolute variance is always stored, and the ratio is derived from it only when it is
        // read.
        this.value = earned.subtract(planned);
    }

    /**
     * By default use relative schedule variance in percentage
     */
    public SVIndex(CostOrRevenue costOrRevenue, BigDecimal earned, BigDecimal planned, BigDecimal tolerance) {
        this(costOrRevenue, earned, planned, tolerance, true);
    }

    @Override
    public BigDecimal getValue() {
        // With the ratio flag set, callers get the percentage of planned value, not the absolute
        // difference.
        return asRatio ? getRatioValue() : value;
    }

    @Override
    public String getStatus() {
        // Status always uses the ratio, whatever the display flag, so a zero planned value gives
        // NONE.
        BigDecimal ratioValue = getRatioValue();
        if (ratioValue == null) {
            return NONE;
        }
        if (ratioValue.compareTo(BigDecimal.ZERO) >= 0) {
            return "success";
        }
        // Here the tolerance is added directly in percentage points, e.g. a ratio of -4 with
        // tolerance 5 gives "current".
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
     * Returns null when planned is zero, so no division by zero is attempted.
     */
    private BigDecimal getRatioValue() {
        return value == null || planned.compareTo(BigDecimal.ZERO) == 0 ? null
                : MathUtils.percent(value, planned);
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }

}
