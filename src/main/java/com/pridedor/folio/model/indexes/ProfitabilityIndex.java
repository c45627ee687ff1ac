/*
 * Revenue-side index whose value is revenue minus cost to 2 decimals; non-negative is ALL_GOOD and
 * negative is IN_DIFFICULTY.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;

import java.math.BigDecimal;

public class ProfitabilityIndex extends AbstractIndex {

    private String id;

    public ProfitabilityIndex(String id, IndexType indexType, BigDecimal revenue, BigDecimal cost) {
        super(indexType, CostOrRevenue.REVENUES);
        this.id = id;
        // A null amount counts as zero: revenue null and cost 40 give -40.00, and both null give
        // 0.00.
        if (revenue == null) {
            this.value = cost == null ? BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP) : cost.negate().setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            this.value = cost == null ? revenue.setScale(2, BigDecimal.ROUND_HALF_UP) : revenue.subtract(cost).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
    }

    public ProfitabilityIndex(IndexType indexType, BigDecimal revenue, BigDecimal cost) {
        this("pi", indexType, revenue, cost);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getStatus() {
        if (value == null) {
            return NONE;
        }
        return value.compareTo(BigDecimal.ZERO) >= 0 ? ALL_GOOD : IN_DIFFICULTY;
    }

    @Override
    public BigDecimal optimalValue() {
        // Largest double as the optimum, so in IndexVariance a higher profit lies closer to it and
        // counts as an improvement.
        return BigDecimal.valueOf(Double.MAX_VALUE);
    }


}
