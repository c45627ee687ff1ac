/*
 * Holds one assignee's issue due-date entries and derives totals from them. Remaining hours are
 * summed over every entry, while the earliest and latest due dates consider only entries that have
 * a date, returning null when none do. The list is kept as given and is appended to by
 * IssuesByAssignee through getIssues.
 */
package com.pridedor.folio.service.jira.collectors.duedates;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class AssigneeIssues {
    private List<IssueDueDate> issueDueDateList;
    private String assignee;

    public AssigneeIssues(String assignee, List<IssueDueDate> issueDueDateList) {
        this.assignee = assignee;
        this.issueDueDateList = issueDueDateList;
    }

    public List<IssueDueDate> getIssues() {
        return issueDueDateList;
    }

    public String getAssignee() {
        return assignee;
    }

    public BigDecimal getTotalRemainingHours() {
        // Starts from zero, so an empty list yields zero hours.
        BigDecimal totalRemainingHours = BigDecimal.ZERO;
        for (IssueDueDate issueDueDate : issueDueDateList) {
            totalRemainingHours = totalRemainingHours.add(issueDueDate.getRemainingHours());
        }
        return totalRemainingHours;
    }

    public LocalDate getMinDueDate() {
        List<IssueDueDate> issueWithDueDate = getIssueWithDueDate();
        if (issueWithDueDate.isEmpty()) {
            return null;
        }
        // Sorts a filtered copy, leaving the stored list's order untouched; for entries dated D2,
        // undated and D1 with D1 earlier, this returns D1 and getMaxDueDate returns D2.
        Collections.sort(issueWithDueDate, IssueDueDateComparator.byDueDate());
        return issueWithDueDate.get(0).getDueDate();
    }

    public LocalDate getMaxDueDate() {
        List<IssueDueDate> issueWithDueDate = getIssueWithDueDate();
        if (issueWithDueDate.isEmpty()) {
            return null;
        }
        Collections.sort(issueWithDueDate, IssueDueDateComparator.byDueDate());
        return issueWithDueDate.get(issueWithDueDate.size() - 1).getDueDate();
    }

    /**
     * Returns a new list, so callers may sort it without reordering the assignee's entries.
     */
    private List<IssueDueDate> getIssueWithDueDate() {
        return Lists.newArrayList(Iterables.filter(issueDueDateList, new Predicate<IssueDueDate>() {
            @Override
            public boolean apply(IssueDueDate issueDueDate) {
                return issueDueDate.getDueDate() != null;
            }
        }));
    }
}
