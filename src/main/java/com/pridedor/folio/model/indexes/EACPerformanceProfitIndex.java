package com.pridedor.folio.model.indexes;

import java.math.BigDecimal;

/**
 * Profitability from the performance based estimate at completion, with id "eacp".
 */
public class EACPerformanceProfitIndex extends ProfitabilityIndex {

    public EACPerformanceProfitIndex(final BigDecimal revenue, final BigDecimal cost) {
        super("eacp", IndexType.EAC_PROFIT, revenue, cost);
    }

}
