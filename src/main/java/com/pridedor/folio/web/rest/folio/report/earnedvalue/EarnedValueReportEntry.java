/*
 * Accumulates an earned-value report. Each period passed to addPeriod is appended to the list, and
 * its earned value, planned cost and actual cost are added to running totals that start at zero.
 * The two effort flags become true once any period reports effort. Periods put straight into the
 * list returned by getPeriods skip this bookkeeping and are missing from the totals. The remaining
 * public fields are set directly by callers and marshalled together with the totals.
 */
package com.pridedor.folio.web.rest.folio.report.earnedvalue;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EarnedValueReportEntry extends RestTemplate {
    @XmlElement
    public List<BaselineEntry> baselines;
    @XmlElement
    public boolean canSeeSensibleData;
    @XmlElement
    public String from;
    @XmlElement
    public String to;
    @XmlElement
    public boolean hasEffort;
    @XmlElement
    public boolean hasOtEffort;
    @XmlElement
    private List<EarnedValueReportPeriodEntry> periods = Lists.newArrayList();

    @XmlElement
    private BigDecimal earnedValue = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal plannedCost = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal actualCost = BigDecimal.ZERO;
    @XmlElement
    public String folioName;
    @XmlElement
    public boolean isRevenue;
    @XmlElement
    private String currencyCode;

    /**
     * The no-argument constructor, which XML binding requires, leaves the currency code as an
     * empty string.
     */
    public EarnedValueReportEntry() {
        this("");
    }

    public EarnedValueReportEntry(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void addPeriod(EarnedValueReportPeriodEntry period) {
        // Both flags stick: once a period has set one to true, a later period without effort
        // cannot clear it.
        hasEffort = hasEffort || period.hasEffort();
        hasOtEffort = hasOtEffort || period.hasOtEffort();
        this.periods.add(period);

        // The period getters return zero when a side has no expenses, so adding them is fine
        // before both sides are set; for example, periods planned at 100 and 50 leave plannedCost
        // at 150.
        updateEarnedValue(period);
        updatePlannedCost(period);
        updateActualCost(period);
    }

    public List<EarnedValueReportPeriodEntry> getPeriods() {
        return periods;
    }

    private void updatePlannedCost(EarnedValueReportPeriodEntry period) {
        plannedCost = plannedCost.add(period.getPlannedCost());
    }

    private void updateEarnedValue(EarnedValueReportPeriodEntry period) {
        earnedValue = earnedValue.add(period.getEarnedValue());
    }

    private void updateActualCost(EarnedValueReportPeriodEntry period) {
        actualCost = actualCost.add(period.getActualCost());
    }

    public BigDecimal getEarnedValue() {
        return earnedValue;
    }

    public BigDecimal getPlannedCost() {
        return plannedCost;
    }

    public BigDecimal getActualCost() {
        return actualCost;
    }
}
