/*
 * Profitability index that passes the string "current-pi" and the CURRENT_PROFIT type, with
 * revenue and cost, to its base.
 */
package com.pridedor.folio.model.indexes;

import java.math.BigDecimal;

public class CurrentProfitIndex extends ProfitabilityIndex {

    public CurrentProfitIndex(final BigDecimal revenue, final BigDecimal cost) {
       super("current-pi", IndexType.CURRENT_PROFIT, revenue, cost);
    }
}
