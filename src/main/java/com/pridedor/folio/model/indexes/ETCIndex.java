/*
 * Estimate-to-complete index that takes its status and reserve from a linked
 * estimate-at-completion index and always reports the id "etc", whatever its type.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

import static java.math.BigDecimal.ZERO;

public class ETCIndex extends AbstractIndex {

    public static String ID = "etc";
    private EACIndex eacIndex;

    public ETCIndex(IndexType indexType, CostOrRevenue costOrRevenue, BigDecimal actualCosts, EACIndex eacIndex) {
        super(indexType, costOrRevenue);
        this.eacIndex = eacIndex;
        if (eacIndex.getValue() != null) {
            // The remaining amount is the estimate minus actual costs, floored at zero: estimate
            // 1200 with actual 1500 gives 0, not -300. A null estimate leaves the value null.
            this.value =  MathUtils.max(ZERO, eacIndex.getValue().subtract(actualCosts)).setScale(10, BigDecimal.ROUND_HALF_UP);
        }
    }

    public ETCIndex(CostOrRevenue costOrRevenue, BigDecimal budgeted, BigDecimal earnedValue, CPIIndex cpiIndex, EVMEACIndex eacIndex) {
        super(IndexType.ETC, costOrRevenue);
        this.eacIndex = eacIndex;
        if (cpiIndex.getValue() != null && cpiIndex.getValue().compareTo(ZERO) != 0) {
            // Remaining budget scaled by CPI: budget 1000, earned 400 and CPI 0.8 give 600 / 0.8 =
            // 750; a null or zero CPI leaves the value null.
            this.value = MathUtils.divide(budgeted.subtract(earnedValue), cpiIndex.getValue(), 10);
        }
    }

    @Override
    public String getId(){
        return ID;
    }

    @Override
    public String getStatus() {
        return eacIndex.getStatus();
    }

    @Override
    public BigDecimal optimalValue() {
        return BigDecimal.valueOf(-Double.MAX_VALUE);
    }

    public BigDecimal getReserve() {
        return eacIndex.getReserve();
    }


}
