/*
 * Cost variance, earned minus actual, exposed either as that raw amount or as a percentage of
 * earned; the asRatio flag makes that choice and also picks the CV or CVP type.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

import static java.math.BigDecimal.ZERO;

public class CVIndex extends CostIndex {

    private BigDecimal earned;
    /**
     * Only changes what getValue returns; getStatus always rates the percentage form.
     */
    private boolean asRatio;

    public CVIndex(CostOrRevenue costOrRevenue, BigDecimal actual, BigDecimal earned, BigDecimal tolerance) {
        this(costOrRevenue, actual, earned, tolerance, true);
    }

    public CVIndex(CostOrRevenue costOrRevenue, BigDecimal actual, BigDecimal earned, BigDecimal tolerance, boolean asRatio) {
        super(asRatio? IndexType.CVP : IndexType.CV, costOrRevenue, tolerance);
        this.earned = earned;
        this.asRatio =asRatio;
        // Null if either input is null; e.g. earned 90 and actual 100 give -10.
        this.value = (earned != null && actual != null) ? earned.subtract(actual) : null;
    }

    @Override
    public BigDecimal getValue() {
        return this.asRatio ? asRatio(this.value) : this.value;
    }

    @Override
    public String getStatus() {
        // Revenues flip the sign so that a non-negative result is still success.
        BigDecimal parValue = isRevenue() && this.value != null ? this.value.negate() : this.value;
        BigDecimal ratioValue = asRatio(parValue);
        if (ratioValue == null){
            return NONE;
        }
        if (ratioValue.compareTo(ZERO) >= 0 ){
            return "success";
        }
        // Tolerance is added straight to the percentage: with 5, percentages from -5 up to just
        // below 0 are current.
        if (this.getTolerance() != null && ratioValue.add(this.getTolerance()).compareTo(ZERO) >= 0) {
            return "current";
        }
        return "error";
    }

    @Override
    public BigDecimal optimalValue() {
        return BigDecimal.valueOf(Double.MAX_VALUE);
    }

    private BigDecimal asRatio(BigDecimal value) {
        // Null when the value or earned is null or earned is zero, which makes getStatus return
        // NONE.
        return value != null && this.earned != null && this.earned.compareTo(ZERO) != 0 ? MathUtils.percent(value, this.earned) : null;
    }

}
