/*
 * Estimate-at-completion index: stores a given estimate and rates it against the budget at
 * completion, with the reserve percentage widening the band that still counts as current. Costs
 * succeed at or below the budget; revenues succeed at or above it.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

import static java.math.BigDecimal.ONE;

public class EACIndex extends AbstractIndex {


    private final BigDecimal budgetAtCompletion;
    private BigDecimal reserve;

    public EACIndex(IndexType indexType, CostOrRevenue costOrRevenue, BigDecimal budgetAtCompletion, BigDecimal estimateAtCompletion, BigDecimal reserve) {
        super(indexType, costOrRevenue);
        this.budgetAtCompletion = budgetAtCompletion;
        this.value = estimateAtCompletion;
        this.reserve = reserve;
    }

    @Override
    public String getStatus() {
        // Any side other than REVENUES, null included, uses the costs rules.
        return this.costOrRevenue == CostOrRevenue.REVENUES ? getStatusInSalesPerspective() : getStatusInCostsPerspective();
    }

    @Override
    public BigDecimal optimalValue() {
        return BigDecimal.valueOf(-Double.MAX_VALUE);
    }

    public BigDecimal getReserve() {
        return reserve;
    }

    public String getStatusInSalesPerspective() {
        if (value == null){
            return NONE;
        }
        if (value.compareTo(budgetAtCompletion) >= 0){
            return "success";
        }
        // e.g. with budget 1000 and reserve 10, revenue estimates from 900 up to just below 1000
        // are current.
        if (value.compareTo(budgetAtCompletion.multiply(ONE.subtract(reserveAsRate()))) >= 0){
            return "current";
        }
        return "error";
    }

    public String getStatusInCostsPerspective() {
        if (value == null){
            return NONE;
        }
        if (value.compareTo(budgetAtCompletion) <= 0){
            return "success";
        }
        // e.g. with budget 1000 and reserve 10, cost estimates above 1000 up to 1100 are current.
        if (value.compareTo(budgetAtCompletion.multiply(ONE.add(reserveAsRate()))) <= 0){
            return "current";
        }
        return "error";
    }

    private BigDecimal reserveAsRate() {
        // Reserve is a percentage turned into a rate at scale 2, so 10 becomes 0.10, and digits
        // past two decimals are rounded away.
        return MathUtils.divide(reserve, MathUtils.HUNDRED, 2);
    }
}
