/*
 * Contract for anything that reports a monetary value as a BigDecimal.
 */
package com.pridedor.folio.model.expense;

import java.math.BigDecimal;

public interface Amount {
    BigDecimal getAmount();
}
