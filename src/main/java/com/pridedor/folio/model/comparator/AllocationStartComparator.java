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
        // A null allocation or start date counts as equal to anything, so this ordering is not
        // transitive when nulls are present.
        if (allocation1 == null || allocation2 == null) {
            return 0;
        }

        if (allocation1.getStartDate() == null || allocation2.getStartDate() == null) {
            return 0;
        }

        return allocation1.getStartDate().compareTo(allocation2.getStartDate());
    }
}
