/*
 * Gross margin: the profit from ProfitabilityIndex as a percentage of revenue, with an optional
 * tolerance for small losses.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

public class GrossProfitMarginIndex extends ProfitabilityIndex {

    private final BigDecimal tolerance;

    public GrossProfitMarginIndex(BigDecimal revenue, BigDecimal cost) {
        this(revenue, cost, (BigDecimal)null);
    }

    public GrossProfitMarginIndex(BigDecimal revenue, BigDecimal cost, Double tolerance) {
        this(revenue, cost, tolerance != null ? BigDecimal.valueOf(tolerance) : null);
    }

    public GrossProfitMarginIndex(BigDecimal revenue, BigDecimal cost, BigDecimal tolerance) {
        super(IndexType.GROSS_PROFIT_MARGIN.getKey(), IndexType.GROSS_PROFIT_MARGIN, revenue, cost);
        this.tolerance = tolerance;

        // Profit over revenue to 6 decimals, times 100 to 2 decimals: 50.00 on revenue 200 gives
        // 25.00.
        this.value = MathUtils.multiply(MathUtils.divide(getValue(), revenue, 6), MathUtils.HUNDRED, 2);
    }

    @Override
    public String getStatus() {
        if (MathUtils.isNullOrZero(value)) {
            return NA;
        } else {
            // Tolerance is in the same percentage points: margin -3 with tolerance 5 sums to 2, a
            // WARNING, while -8 is IN_DIFFICULTY. Without a tolerance, negatives use the parent
            // rule.
            if (tolerance != null && value.compareTo(BigDecimal.ZERO) < 0)  {
                return value.add(tolerance).compareTo(BigDecimal.ZERO) >= 0 ? WARNING : IN_DIFFICULTY;
            } else {
                return value.compareTo(BigDecimal.ZERO) == 0 ? ALL_GOOD : super.getStatus();
            }
        }
    }
}
