/*
 * Holds one issue's key, optional due date and remaining hours, with identity based only on the
 * key.
 */
package com.pridedor.folio.service.jira.collectors.duedates;

import com.pridedor.folio.util.calendaring.TimeUtils;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class IssueDueDate {
    private String issueKey;
    private LocalDate dueDate;
    private BigDecimal remaining = BigDecimal.ZERO;

    public IssueDueDate(String issueKey, LocalDate dueDate, BigDecimal remaining) {
        this.issueKey = issueKey;
        this.dueDate = dueDate;
        this.remaining = remaining;
    }

    public String getIssueKey() {
        return issueKey;
    }

    public LocalDate getDueDate() {
        return dueDate;
    }

    public BigDecimal getRemainingHours() {
        return remaining;
    }

    /**
     * Equality and hashCode use only issueKey, so two entries for the same key with different
     * dates or hours are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IssueDueDate)) {
            return false;
        }

        IssueDueDate that = (IssueDueDate) o;

        if (issueKey != null ? !issueKey.equals(that.issueKey) : that.issueKey != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return issueKey != null ? issueKey.hashCode() : 0;
    }

    /**
     * An issue due today is not overdue, and one with no due date never is.
     */
    public boolean isOverDue() {
        return dueDate != null && dueDate.isBefore(TimeUtils.today());
    }
}
