/*
 * Groups IssueDueDate entries into one AssigneeIssues per assignee, in the order assignees first
 * appear, and finds the earliest and latest due date across all of them. Both bounds return null
 * when no entry has a due date.
 */
package com.pridedor.folio.service.jira.collectors.duedates;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class IssuesByAssignee {

    private List<AssigneeIssues> membersIssues = Lists.newArrayList();

    public void addIssue(final String assignee, IssueDueDate issueDueDate) {
        // Linear search by exact assignee name; find returns the null default when no group
        // matches.
        AssigneeIssues assigneeIssues = Iterables.find(membersIssues, new Predicate<AssigneeIssues>() {
            @Override
            public boolean apply(AssigneeIssues a) {
                return a.getAssignee().equals(assignee);
            }
        }, null);
        if (assigneeIssues != null) {
            assigneeIssues.getIssues().add(issueDueDate);
        } else {
            // A mutable list is needed because later issues for this assignee are appended to it.
            membersIssues.add(new AssigneeIssues(assignee, Lists.newArrayList(issueDueDate)));
        }
    }

    public List<AssigneeIssues> getMembersIssues() {
        return membersIssues;
    }

    public LocalDate getMinDueDate() {
        List<LocalDate> dueDates = Lists.newArrayList();
        for (AssigneeIssues membersIssue : membersIssues) {
            // Takes each member's earliest date and then the earliest of those; members with no
            // dated issue are skipped.
            if (membersIssue.getMinDueDate() != null) {
                dueDates.add(membersIssue.getMinDueDate());
            }
        }
        if (dueDates.isEmpty()) {
            return null;
        }
        Collections.sort(dueDates);
        return dueDates.get(0);
    }

    public LocalDate getMaxDueDate() {
        List<LocalDate> dueDates = Lists.newArrayList();
        for (AssigneeIssues membersIssue : membersIssues) {
            if (membersIssue.getMaxDueDate() != null) {
                dueDates.add(membersIssue.getMaxDueDate());
            }
        }
        if (dueDates.isEmpty()) {
            return null;
        }
        Collections.sort(dueDates);
        return dueDates.get(dueDates.size() - 1);
    }
}
