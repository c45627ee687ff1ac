/*
 * Profitability index that passes the string "peack" and the EACK_PROFIT type, with revenue and
 * cost, to its base.
 */
package com.pridedor.folio.model.indexes;

import java.math.BigDecimal;

public class EACFutureKnownProfitIndex extends ProfitabilityIndex {

    public EACFutureKnownProfitIndex(final BigDecimal revenue, final BigDecimal cost) {
        super("peack", IndexType.EACK_PROFIT, revenue, cost);
    }

}
