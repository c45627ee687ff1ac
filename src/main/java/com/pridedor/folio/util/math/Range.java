package com.pridedor.folio.util.math;

import java.math.BigDecimal;

/**
 * A closed interval of numbers; a null bound leaves that side open.
 */
public class Range {

    private final BigDecimal min;

    private final BigDecimal max;

    public Range(BigDecimal min, BigDecimal max) {
        this.min = min;
        this.max = max;
    }

    public BigDecimal getMin() {
        return min;
    }

    public BigDecimal getMax() {
        return max;
    }

    /**
     * The value brought within the range: below it gives the minimum, above it the maximum.
     */
    public BigDecimal restrict(BigDecimal value) {
        if (value == null) {
            return null;
        }
        // Raising to min first and then capping at max: with 0 to 10, -3 gives 0 and 12 gives 10.
        // A null bound is ignored because min and max return the other operand. With min above
        // max, max wins.
        return MathUtils.min(MathUtils.max(value, min), max);
    }
}
