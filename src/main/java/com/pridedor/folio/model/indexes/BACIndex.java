/*
 * Wraps a budget-at-completion amount as a BAC index; the amount is stored as given, with no
 * status and no optimal value.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;

import java.math.BigDecimal;

public class BACIndex extends AbstractIndex {

    public BACIndex(CostOrRevenue costOrRevenue, BigDecimal bac) {
        super(IndexType.BAC, costOrRevenue);
        this.value = bac;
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
