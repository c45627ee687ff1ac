/*
 * Revenue-minus-cost profit index of type PLANNED_PROFIT with the fixed id "planned-pi".
 */
package com.pridedor.folio.model.indexes;

import java.math.BigDecimal;

public class PlannedProfitIndex extends ProfitabilityIndex {

    public PlannedProfitIndex(BigDecimal revenue, BigDecimal cost) {
        super("planned-pi", IndexType.PLANNED_PROFIT, revenue, cost);
    }
}
