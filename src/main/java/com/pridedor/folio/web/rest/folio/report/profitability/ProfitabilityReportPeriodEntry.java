/*
 * Holds one profitability period: display bounds, a key, revenue and actual-expense entries, and a
 * balance kept equal to revenue minus actual cost. Each setter stores its entry, copies that
 * entry's effort flags and recomputes the balance. A missing entry counts as zero. The effort
 * flags are XmlTransient, so they are not serialized, and they are read only through hasEffort and
 * hasOtEffort.
 */
package com.pridedor.folio.web.rest.folio.report.profitability;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.report.expense.ReportPeriodEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class ProfitabilityReportPeriodEntry extends RestTemplate {

    @XmlElement
    public String displayFrom;

    @XmlElement
    public String displayTo;

    @XmlElement
    public String key;

    @XmlElement
    private ReportPeriodEntry revenues;

    @XmlElement
    private ReportPeriodEntry actualExpenses;

    @XmlElement
    private BigDecimal balance = BigDecimal.ZERO;

    @XmlElement
    private String currencyCode;

    @XmlTransient
    private boolean hasEffort;

    @XmlTransient
    private boolean hasOtEffort;

    public ProfitabilityReportPeriodEntry(String currencyCode) {
        this.currencyCode = currencyCode;
        // With both entries unset, the balance starts at zero.
        updateBalance();
    }

    public BigDecimal getTotalRevenue() {
        return revenues != null ? revenues.getTotalCost() : BigDecimal.ZERO;
    }

    public BigDecimal getActualCost() {
        return actualExpenses != null ? actualExpenses.getTotalCost() : BigDecimal.ZERO;
    }

    public ReportPeriodEntry getRevenues() {
        return revenues;
    }

    public ReportPeriodEntry getActualExpenses() {
        return actualExpenses;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setRevenues(ReportPeriodEntry revenuePeriodEntry) {
        revenues = revenuePeriodEntry;
        // The flags are overwritten, not combined, so the last setter called decides them. For
        // example, setting revenues with effort and then expenses without effort leaves hasEffort
        // false.
        this.hasEffort = revenuePeriodEntry.hasEffort;
        this.hasOtEffort = revenuePeriodEntry.hasOtEffort;
        updateBalance();
    }

    public void setActualExpenses(ReportPeriodEntry actualExpensesPeriodEntry) {
        actualExpenses = actualExpensesPeriodEntry;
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

    private void updateBalance() {
        // Example: revenue 200 and actual cost 250 give a balance of -50.
        balance = getTotalRevenue().subtract(getActualCost());
    }
}
