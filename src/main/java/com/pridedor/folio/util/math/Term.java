/*
 * Declares a numeric term that exposes one BigDecimal value.
 */
package com.pridedor.folio.util.math;

import java.math.BigDecimal;

public interface Term {
 abstract BigDecimal value();
}
