/*
 * Cost performance index: earned divided by actual, rated against one with a percentage tolerance,
 * and inverted for revenues so that a higher value still rates better.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.ZERO;

public class CPIIndex extends CostIndex {

    public CPIIndex(CostOrRevenue costOrRevenue, BigDecimal actual, BigDecimal earned, BigDecimal tolerance) {
        super(IndexType.CPI, costOrRevenue, tolerance);
        // A zero actual leaves the value null instead of dividing by zero; e.g. earned 90 and
        // actual 100 give 0.9.
        this.value = actual.compareTo(ZERO) == 0 ? null : MathUtils.divide(earned, actual, 10);
    }

    @Override
    public String getStatus() {
        // for revenues the ratio is inverted so that a higher value is still better
        final BigDecimal parValue = isRevenue() && this.value != null ? MathUtils.divide(ONE, this.value, 10) : this.value;
        if (parValue == null){
            return NONE;
        }
        if (parValue.compareTo(ONE) >= 0 ){
            return "success";
        }
        // Tolerance is a percent: with 5, ratios from 0.95 up to just below 1 are current; a null
        // tolerance sends every ratio below 1 to error.
        if (getTolerance() != null && parValue.compareTo(ONE.subtract(MathUtils.divide(getTolerance(), MathUtils.HUNDRED, 10))) >= 0) {
            return "current";
        }
        return "error";
    }

    @Override
    public BigDecimal optimalValue() {
        return BigDecimal.valueOf(Double.MAX_VALUE);
    }
}
