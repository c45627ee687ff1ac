package com.pridedor.folio.util.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * BigDecimal arithmetic of the money and effort figures: rounding is half up; sums treat a null
 * operand as missing, products and quotients of a null operand are null; a quotient by zero is
 * zero (reports show a figure such as a unit cost before any scope is done).
 */
public final class MathUtils {

    /**
     * Used by percent to turn a ratio into a percentage.
     */
    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private MathUtils() {
    }

    /**
     * a / b at the given scale; null when either is null, zero when b is zero.
     */
    public static BigDecimal divide(BigDecimal a, BigDecimal b, int scale) {
        if (a == null || b == null) {
            return null;
        }
        // signum, not equals(ZERO), because BigDecimal.equals also compares scale and 0.00 would
        // not count as zero.
        if (b.signum() == 0) {
            // This zero comes back at scale 0, not at the requested scale.
            return BigDecimal.ZERO;
        }
        return a.divide(b, scale, RoundingMode.HALF_UP);
    }

    /**
     * a * b rounded to the given scale; null when either is null.
     */
    public static BigDecimal multiply(BigDecimal a, BigDecimal b, int scale) {
        if (a == null || b == null) {
            return null;
        }
        // Only the exact product is rounded, so there is a single rounding: 1.005 times 1 at scale
        // 2 gives 1.01.
        return a.multiply(b).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * a * c / b, the fourth term of a proportion: 6 hours in 2 days make 15 in 5 days. A zero b
     * leaves a unchanged.
     */
    public static BigDecimal crossMultiply(BigDecimal b, BigDecimal a, BigDecimal c, int scale) {
        if (a == null || b == null || c == null) {
            return null;
        }
        if (b.signum() == 0) {
            // A zero b leaves a, only rescaled, rather than dividing by zero.
            return a.setScale(scale, RoundingMode.HALF_UP);
        }
        // Multiplying before dividing keeps one rounding: 6 × 5 / 2 gives 15.
        return a.multiply(c).divide(b, scale, RoundingMode.HALF_UP);
    }

    /**
     * a + b, a null operand counting as missing: null only when both are.
     */
    public static BigDecimal add(BigDecimal a, BigDecimal b) {
        if (a == null) {
            // b comes back as given, so two nulls give null.
            return b;
        }
        return b == null ? a : a.add(b);
    }

    /**
     * a - b, a null operand counting as missing: null only when both are.
     */
    public static BigDecimal subtract(BigDecimal a, BigDecimal b) {
        if (a == null) {
            // A missing a counts as zero: subtract(null, 3) gives -3.
            return b == null ? null : b.negate();
        }
        return b == null ? a : a.subtract(b);
    }

    public static BigDecimal sumOf(BigDecimal... values) {
        // Starts from zero, so an empty or all-null input gives 0, never null, unlike add.
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal value : values) {
            sum = value != null ? sum.add(value) : sum;
        }
        return sum;
    }

    public static BigDecimal sumOf(Collection<BigDecimal> values) {
        // A null collection throws; null items are skipped like those of the array form.
        return sumOf(values.toArray(new BigDecimal[values.size()]));
    }

    /**
     * The sum of the terms' values; null terms and null values are skipped.
     */
    public static BigDecimal sumOf(Iterable<? extends Term> terms) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Term term : terms) {
            if (term != null && term.value() != null) {
                sum = sum.add(term.value());
            }
        }
        return sum;
    }

    /**
     * sum / count at the given scale; zero when count is zero.
     */
    public static BigDecimal average(BigDecimal sum, int count, int scale) {
        if (count == 0) {
            // A null sum throws when count is not zero.
            return BigDecimal.ZERO.setScale(scale);
        }
        // Half up: a sum of 10 over 3 at scale 2 gives 3.33.
        return sum.divide(BigDecimal.valueOf(count), scale, RoundingMode.HALF_UP);
    }

    /**
     * The sum of value * weight over the sum of the weights, at the given scale; terms missing a
     * value or a weight are skipped. Zero when the weights add up to zero.
     */
    public static BigDecimal weightedAverage(Iterable<? extends WeightedTerm> terms, int scale) {
        BigDecimal weightedSum = BigDecimal.ZERO;
        BigDecimal totalWeight = BigDecimal.ZERO;
        for (WeightedTerm term : terms) {
            if (term != null && term.value() != null && term.weight() != null) {
                // Example: value 10 weight 1 and value 20 weight 3 give (10 + 60) / 4 = 17.5.
                weightedSum = weightedSum.add(term.value().multiply(term.weight()));
                totalWeight = totalWeight.add(term.weight());
            }
        }
        // Weights that cancel out, such as 1 and -1, also give zero here.
        if (totalWeight.signum() == 0) {
            return BigDecimal.ZERO.setScale(scale);
        }
        return weightedSum.divide(totalWeight, scale, RoundingMode.HALF_UP);
    }

    /**
     * a as a percentage of b, to two decimals: 30 of 120 gives 25.00. Null when either is null
     * or b is zero.
     */
    public static BigDecimal percent(BigDecimal a, BigDecimal b) {
        if (a == null || b == null || b.signum() == 0) {
            return null;
        }
        // Multiplying by a hundred first keeps one rounding: 1 of 3 gives 33.33.
        return a.multiply(HUNDRED).divide(b, 2, RoundingMode.HALF_UP);
    }

    public static BigDecimal round(BigDecimal value, int scale) {
        return scaled(value, scale);
    }

    public static BigDecimal scaled(BigDecimal value, int scale) {
        return value != null ? value.setScale(scale, RoundingMode.HALF_UP) : null;
    }

    public static BigDecimal scaled(BigDecimal value, int scale, BigDecimal defaultValue) {
        // The default comes back unscaled, exactly as given.
        return value != null ? value.setScale(scale, RoundingMode.HALF_UP) : defaultValue;
    }

    /**
     * The smaller of the two; a null one gives the other.
     */
    public static <T extends Comparable<? super T>> T min(T a, T b) {
        if (a == null) {
            return b;
        }
        // On a tie a is returned; 2.0 and 2.00 compare equal, so a's scale is kept.
        return b == null || a.compareTo(b) <= 0 ? a : b;
    }

    /**
     * The larger of the two; a null one gives the other.
     */
    public static <T extends Comparable<? super T>> T max(T a, T b) {
        if (a == null) {
            return b;
        }
        return b == null || a.compareTo(b) >= 0 ? a : b;
    }

    /**
     * Null-safe comparison, null first.
     */
    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        // Unlike min and max, a null here counts as the smallest value.
        return b == null ? 1 : a.compareTo(b);
    }

    public static boolean isNullOrZero(BigDecimal value) {
        // signum, so 0.00 counts as zero as well.
        return value == null || value.signum() == 0;
    }

    public static boolean isNumeric(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        try {
            // Surrounding blanks are allowed and exponent forms such as "1E3" count as numeric.
            new BigDecimal(value.trim());
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isInteger(String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        try {
            // Decimals and values outside the int range are rejected; a leading sign is accepted.
            Integer.parseInt(value.trim());
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isPositiveInteger(String value) {
        // Zero and negatives are rejected.
        return isInteger(value) && Integer.parseInt(value.trim()) > 0;
    }
}
