/*
 * ETCIndex subtype adding no behaviour; type, side, actual costs and EAC index go straight to
 * ETCIndex.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;

import java.math.BigDecimal;

public class PortfolioETCIndex extends ETCIndex {

    public PortfolioETCIndex(IndexType type, CostOrRevenue costOrRevenue, BigDecimal actualCosts, EACIndex eacIndex) {
        super(type, costOrRevenue, actualCosts, eacIndex);
    }
}
