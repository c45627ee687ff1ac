/*
 * Computes the estimate at completion in one of three ways, each with its own type: budget over
 * CPI, actual cost plus remaining budget, or actual cost plus remaining budget over CPI times SPI.
 * Status and reserve handling come from EACIndex.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

import static java.math.BigDecimal.ZERO;

public class EVMEACIndex extends EACIndex {

    public EVMEACIndex(CostOrRevenue costOrRevenue, BigDecimal budgetAtCompletion, CPIIndex cpiIndex, BigDecimal reserve) {
        super(IndexType.EAC_BASED_ON_CPI, costOrRevenue, budgetAtCompletion, null, reserve);
        if (cpiIndex.getValue() != null && cpiIndex.getValue().compareTo(ZERO) != 0) {
            // e.g. budget 1000 and CPI 0.8 give 1250; a null or zero CPI leaves the value null.
            this.value = MathUtils.divide(budgetAtCompletion, cpiIndex.getValue(), 10);
        }
    }

    public EVMEACIndex(CostOrRevenue costOrRevenue, BigDecimal budgetAtCompletion, BigDecimal actualCost, BigDecimal earnedValue, BigDecimal reserve) {
        super(IndexType.EAC_BASED_ON_BUDGET, costOrRevenue, budgetAtCompletion, null, reserve);
        // e.g. actual 500, budget 1000 and earned 400 give 1100; there are no null checks here, so
        // every input must be set.
        this.value = actualCost.add(budgetAtCompletion.subtract(earnedValue));
    }

    public EVMEACIndex(CostOrRevenue costOrRevenue, BigDecimal budgetAtCompletion, BigDecimal actualCost,
                       BigDecimal earnedValue, CPIIndex cpiIndex, SPIIndex spiIndex, BigDecimal reserve) {
        super(IndexType.EAC_BASED_ON_CPI_SPI, costOrRevenue, budgetAtCompletion, null, reserve);
        if (cpiIndex.getValue() != null && cpiIndex.getValue().compareTo(ZERO) != 0 && spiIndex.getValue() != null && spiIndex.getValue().compareTo(ZERO) != 0) {
            BigDecimal bacMinusEv = budgetAtCompletion.subtract(earnedValue);
            BigDecimal cpiXspi = cpiIndex.getValue().multiply(spiIndex.getValue());
            // e.g. actual 500, budget 1000, earned 400, CPI 0.8 and SPI 0.75 give 600 / 0.6 =
            // 1000, so 1500.
            this.value = actualCost.add(MathUtils.divide(bacMinusEv, cpiXspi, 10));
        }
    }

    /**
     * Changes the type in place, which also changes getId, and returns this for chaining.
     */
    public EVMEACIndex overrideType(IndexType indexType){
        this.indexType = indexType;
        return this;
    }

}
