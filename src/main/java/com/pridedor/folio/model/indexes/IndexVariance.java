/*
 * Compares an index with a reference of the same class. getValue gives the percentage change, and
 * getStatus says whether the index moved toward or away from its optimal value.
 */
package com.pridedor.folio.model.indexes;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class IndexVariance {

    private Index index;
    private Index referenceIndex;

    public IndexVariance(Index index, Index referenceIndex) {
        // Mismatched classes throw IllegalArgumentException; a null argument fails at getClass.
        if (!(index.getClass().equals(referenceIndex.getClass()))) {
            throw new IllegalArgumentException("Index classes differ: " + index.getClass().getName() + " compared to " + referenceIndex.getClass().getName());
        }
        this.index = index;
        this.referenceIndex = referenceIndex;
    }

    public BigDecimal getValue() {
        if (index.getValue() == null) {
            return null;
        }
        // A zero or null reference yields no value instead of a division by zero.
        if (referenceIndex.getValue() == null || referenceIndex.getValue().compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }

        // Dividing by |reference| keeps the sign as the direction: 0.90 against 1.20 is -0.30/1.20
        // = -25.00, and -5 against -10 is +50.00.
        return ((index.getValue().subtract(referenceIndex.getValue())).divide(referenceIndex.getValue().abs(), 5, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal("100.000")).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public IndexVarianceStatus getStatus() {
        if (index.getValue() == null) {
            return IndexVarianceStatus.NONE;
        }
        if (referenceIndex.getValue() == null) {
            return IndexVarianceStatus.NONE;
        }

        BigDecimal optimalValue = index.optimalValue();
        if (optimalValue == null) {
            return IndexVarianceStatus.NONE;
        }
        // Closer to optimal than the reference is IMPROVEMENT and equal distance is NONE. Further
        // away is WARNING while the index's own status is ALL_GOOD, otherwise DEGRADATION.
        BigDecimal currentVarianceToOptimalValue = index.getValue().subtract(optimalValue).abs();
        BigDecimal referenceVarianceToOptimalValue = referenceIndex.getValue().subtract(optimalValue).abs();

        if (currentVarianceToOptimalValue.compareTo(referenceVarianceToOptimalValue) == 0) {
            return IndexVarianceStatus.NONE;
        } else if (currentVarianceToOptimalValue.compareTo(referenceVarianceToOptimalValue) < 0) {
            return IndexVarianceStatus.IMPROVEMENT;
        } else {
            if (StringUtils.equalsIgnoreCase(index.getStatus(), Index.ALL_GOOD)) {
                return IndexVarianceStatus.WARNING;
            }
            return IndexVarianceStatus.DEGRADATION;
        }
    }
}
