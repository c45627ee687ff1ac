/*
 * Orders allocations by ascending start date; instances come only from byStartDate.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.member.Allocation;

import java.util.Comparator;

public class AllocationStartComparator implements Comparator<Allocation> {

    private AllocationStartComparator() {}

    public static AllocationStartComparator byStartDate() {
        return new AllocationStartComparator();
    }

    @Override
    public int compare(Allocation allocation1, Allocation allocation2) {
        // Null allocations sort after all others, and allocations without a start date sort
        // after dated ones.
        if (allocation1 == null || allocation2 == null) {
            // Null first with non-null second gives 1 and the reverse gives -1. This is the
            // opposite of the other comparators here, which put nulls first.
            return allocation1 == null ? (allocation2 == null ? 0 : 1) : -1;
        }

        if (allocation1.getStartDate() == null || allocation2.getStartDate() == null) {
            return allocation1.getStartDate() == null ? (allocation2.getStartDate() == null ? 0 : 1) : -1;
        }

        // Reached only when both start dates are present, so the natural ascending order of the
        // date type decides.
        return allocation1.getStartDate().compareTo(allocation2.getStartDate());
    }
}
