/*
 * Base comparator for DatedAmount that puts null before non-null and treats two nulls as equal. It
 * then defers to compareNonNull for the actual ordering.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.DatedAmount;

import java.util.Comparator;

public abstract class AbstractDatedAmountComparator implements Comparator<DatedAmount> {

    @Override
    public int compare(DatedAmount datedAmount, DatedAmount otherDatedAmount) {
        if (datedAmount == null) {
            return otherDatedAmount == null ? 0 : -1;
        }

        if (otherDatedAmount == null) {
            return 1;
        }

        return compareNonNull(datedAmount, otherDatedAmount);
    }

    /**
     * Receives only non-null arguments, so implementations need no null checks on the amounts
     * themselves.
     */
    protected abstract int compareNonNull(DatedAmount datedAmount, DatedAmount otherDatedAmount);
}
