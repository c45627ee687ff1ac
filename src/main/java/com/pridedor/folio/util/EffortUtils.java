/*
 * Computes what share of the planned effort was left unused, as MathUtils.percent of (planned
 * minus actual) over planned. The result is 0.00 when planned is zero.
 */
package com.pridedor.folio.util;

import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

public class EffortUtils {

    public static BigDecimal computeOverhead(BigDecimal plannedEffort, BigDecimal actualEffort) {
        BigDecimal computedOverhead = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);
        if (plannedEffort.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal diff = plannedEffort.subtract(actualEffort);
            // A result greater than -1 means the difference is zero or more, so an overrun keeps
            // 0.00.
            if (diff.compareTo(BigDecimal.ZERO) > -1) {
                computedOverhead = MathUtils.percent(diff, plannedEffort);
            }
        }
        return computedOverhead;
    }
}
