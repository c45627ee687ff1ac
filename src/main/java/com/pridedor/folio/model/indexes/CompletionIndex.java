/*
 * Percent-complete index, computed as one amount over another times a hundred or taken as given,
 * with no status or optimal value.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;

import java.math.BigDecimal;

import static com.pridedor.folio.util.math.MathUtils.HUNDRED;
import static com.pridedor.folio.util.math.MathUtils.divide;
import static java.math.BigDecimal.ZERO;

public class CompletionIndex extends AbstractIndex {

    public CompletionIndex(CostOrRevenue costOrRevenue, BigDecimal totalEarnedValue, BigDecimal completedEarnedValue) {
        super(IndexType.CI, costOrRevenue);
        // A zero total gives zero rather than a division error; e.g. completed 30 of a total of
        // 120 gives 25, kept at scale 10.
        this.value = totalEarnedValue.compareTo(ZERO) == 0 ? ZERO : divide(completedEarnedValue, totalEarnedValue, 12).multiply(HUNDRED).setScale(10, BigDecimal.ROUND_HALF_UP);
        // Caps only this earned-value form at 100; the time-spent constructor has no cap, so time
        // spent past the estimate yields values above 100.
        this.value = this.value != null && this.value.compareTo(HUNDRED) > 0 ? HUNDRED : this.value;
    }

    public CompletionIndex(IndexType indexType, BigDecimal totalEstimates, BigDecimal totalTimeSpent) {
        super(indexType, CostOrRevenue.COSTS);
        this.value = totalEstimates.compareTo(ZERO) == 0 ? ZERO : divide(totalTimeSpent, totalEstimates, 12).multiply(HUNDRED).setScale(10, BigDecimal.ROUND_HALF_UP);
    }

    public CompletionIndex(IndexType indexType, BigDecimal completion) {
        super(indexType, CostOrRevenue.COSTS);
        this.value = completion;
    }

    public CompletionIndex(BigDecimal totalEstimates, BigDecimal totalTimeSpent) {
        this(IndexType.CI, totalEstimates, totalTimeSpent);
    }

    @Override
    public String getStatus() {
        return NONE;
    }

    @Override
    public BigDecimal optimalValue() {
        return null;
    }
}
