/*
 * Orders non-null costs by ascending date, with undated costs first. Null costs are settled by
 * AbstractCostComparator before compareNonNull runs.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.Cost;

public class CostDateComparator extends AbstractCostComparator {

    private CostDateComparator() {}

    public static CostDateComparator byDate() {
        return new CostDateComparator();
    }

    @Override
    protected int compareNonNull(Cost cost, Cost otherCost) {
        // An undated cost compares equal to another undated one and before any dated one.
        if (cost.getDate() == null) {
            return otherCost.getDate() == null ? 0 : -1;
        }

        if (otherCost.getDate() == null) {
            return 1;
        }

        return cost.getDate().compareTo(otherCost.getDate());
    }
}
