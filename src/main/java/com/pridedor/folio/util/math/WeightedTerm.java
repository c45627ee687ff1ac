/*
 * Extends a term with a BigDecimal weight alongside its value.
 */
package com.pridedor.folio.util.math;

import java.math.BigDecimal;

public interface WeightedTerm extends Term {
 abstract BigDecimal weight();
}
