/*
 * Base comparator for Cost that puts null before non-null and treats two nulls as equal. Only
 * non-null pairs reach the subclass's compareNonNull.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.Cost;

import java.util.Comparator;

public abstract class AbstractCostComparator implements Comparator<Cost> {

    @Override
    public int compare(Cost cost, Cost otherCost) {
        if (cost == null) {
            return otherCost == null ? 0 : -1;
        }
        if (otherCost == null) {
            return 1;
        }

        return compareNonNull(cost, otherCost);
    }

    protected abstract int compareNonNull(Cost cost, Cost otherCost);
}
