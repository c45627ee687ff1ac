/*
 * Costs-side EFF index holding MathUtils.percent of spent and planned value. With no optimal
 * value, an IndexVariance status against it is always NONE.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

public class EfficiencyIndex extends AbstractIndex {

    private BigDecimal tolerance;

    public EfficiencyIndex(BigDecimal plannedValue, BigDecimal spentValue, BigDecimal tolerance) {
        super(IndexType.EFF, CostOrRevenue.COSTS);
        this.tolerance = tolerance != null ? tolerance : BigDecimal.ZERO;
        // Null when either amount is zero; a null amount throws here.
        this.value = ((plannedValue.compareTo(BigDecimal.ZERO)!=0 && spentValue.compareTo(BigDecimal.ZERO)!=0) ? MathUtils.percent(spentValue, plannedValue) : null);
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
