/*
 * Holds one period of an earned-value report. It stores planned and actual expense periods, an
 * earned value set from outside, and a balance of planned minus actual cost. Both expense setters
 * recompute the balance, so it always matches the current pair, with a missing side counted as
 * zero. The effort flags are not marshalled and exist for EarnedValueReportEntry.addPeriod to
 * read.
 */
package com.pridedor.folio.web.rest.folio.report.earnedvalue;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.report.expense.ReportPeriodEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class EarnedValueReportPeriodEntry extends RestTemplate {
    @XmlElement
    public String displayFrom;
    @XmlElement
    public String displayTo;
    @XmlElement()
    public String key;
    @XmlElement()
    private BigDecimal earnedValue = BigDecimal.ZERO;
    @XmlElement
    private ReportPeriodEntry plannedExpenses;
    @XmlElement
    private ReportPeriodEntry actualExpenses;
    @XmlElement
    private BigDecimal balance = BigDecimal.ZERO;
    @XmlElement()
    private String currencyCode;
    @XmlTransient
    private boolean hasEffort;
    @XmlTransient
    private boolean hasOtEffort;

    public EarnedValueReportPeriodEntry(String currencyCode) {
        this.currencyCode = currencyCode;
        // With no expenses yet this computes zero minus zero, so a new period has a defined zero
        // balance.
        updateBalance();
    }

    public BigDecimal getEarnedValue() {
        return earnedValue;
    }

    /**
     * A missing side returns zero instead of null, so the balance and the report totals can add it
     * safely.
     */
    public BigDecimal getPlannedCost() {
        return plannedExpenses != null ? plannedExpenses.getTotalCost() : BigDecimal.ZERO;
    }

    public BigDecimal getActualCost() {
        return actualExpenses != null ? actualExpenses.getTotalCost() : BigDecimal.ZERO;
    }

    public void setEarnedValue(BigDecimal earnedValue) {
        this.earnedValue = earnedValue;
    }

    public ReportPeriodEntry getPlannedExpenses() {
        return plannedExpenses;
    }

    public ReportPeriodEntry getActualExpenses() {
        return actualExpenses;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setPlannedExpenses(ReportPeriodEntry plannedExpensesPeriodEntry) {
        this.plannedExpenses = plannedExpensesPeriodEntry;
        // Each setter overwrites hasEffort, so the flag reflects whichever side was set last. The
        // argument is dereferenced here, so it must not be null.
        this.hasEffort = plannedExpensesPeriodEntry.hasEffort;
        updateBalance();
    }

    public void setActualExpenses(ReportPeriodEntry actualExpensesPeriodEntry) {
        this.actualExpenses = actualExpensesPeriodEntry;
        this.hasEffort = actualExpensesPeriodEntry.hasEffort;
        this.hasOtEffort = actualExpensesPeriodEntry.hasOtEffort;
        updateBalance();
    }

    public boolean hasEffort() {
        return hasEffort;
    }

    public boolean hasOtEffort() {
        return hasOtEffort;
    }

    /**
     * For example, planned 120 and actual 150 give a balance of -30.
     */
    private void updateBalance() {
        balance = getPlannedCost().subtract(getActualCost());
    }
}
