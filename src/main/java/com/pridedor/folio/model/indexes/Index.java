package com.pridedor.folio.model.indexes;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.CostOrRevenue;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * Status strings are returned as CSS-like keys; NONE is null, so compare with null-safe equality.
 */
public interface Index {

    /**
     * The status never reaches the bad area
     */
    String ALL_GOOD = "success";

    /**
     * The status reached the bad area
     */
    String IN_DIFFICULTY = "error";

    /**
     * The status is at risk
     */
    String WARNING = "current";

    /**
     * The status is N/A (in this particular case, it's not optimal to say it's either good or bad)
     */
    String NONE = null;

    /**
     * The status is N/A (it's in this particular case, not optimal to say it's either good or bad)
     */
    String NA = "na";

    String getId();

    BigDecimal getValue();

    String getStatus();

    IndexVariance varianceTo(Index index);

    BigDecimal optimalValue();

    IndexType getType();

    CostOrRevenue costOrRevenue();

    /**
     * The id predicate rejects null indexes and matches ids null-safely.
     */
    class Predicates {

        public static Predicate<Index> withId(final String indexId) {
            return new Predicate<Index>() {
                @Override
                public boolean apply(Index index) {
                    return index != null && (StringUtils.equals(index.getId(), indexId));
                }
            };
        }

    }

}
