/*
 * Adds a tolerance, fixed at construction, for subclasses whose status rates the value against an
 * allowed shortfall; the tolerance may be null.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;

import java.math.BigDecimal;

public abstract class CostIndex extends AbstractIndex {

    private BigDecimal tolerance;

    protected CostIndex(IndexType indexType, CostOrRevenue costOrRevenue, BigDecimal tolerance) {
        super(indexType, costOrRevenue);
        this.tolerance = tolerance;
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }
}
