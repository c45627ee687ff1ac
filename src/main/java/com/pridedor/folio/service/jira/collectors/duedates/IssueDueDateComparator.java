/*
 * Orders IssueDueDate entries by due date, placing entries without a date before all dated ones.
 */
package com.pridedor.folio.service.jira.collectors.duedates;

import java.util.Comparator;

public class IssueDueDateComparator implements Comparator<IssueDueDate> {

    private IssueDueDateComparator() {
    }

    /**
     * Returns a new comparator on each call.
     */
    public static IssueDueDateComparator byDueDate() {
        return new IssueDueDateComparator();
    }

    @Override
    public int compare(IssueDueDate issueDueDate, IssueDueDate issueDueDate2) {
        // Two undated entries compare equal; an undated entry sorts before a dated one.
        if (issueDueDate.getDueDate() == null) {
            return issueDueDate2.getDueDate() == null ? 0 : -1;
        }
        if (issueDueDate2.getDueDate() == null) {
            return 1;
        }
        return issueDueDate.getDueDate().compareTo(issueDueDate2.getDueDate());
    }
}
