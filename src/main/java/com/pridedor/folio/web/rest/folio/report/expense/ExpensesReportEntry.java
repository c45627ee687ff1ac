/*
 * Top-level expense report. Each added period's cost and effort are rolled into the inherited
 * totals before the period is stored. The report's metadata fields are set directly by callers.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.google.common.collect.Lists;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class ExpensesReportEntry extends AbstractExpensesReportEntry {
    @XmlElement
    public List<BaselineEntry> baselines;
    @XmlElement
    public String displayFrom;
    @XmlElement
    public String displayTo;
    @XmlElement
    public String folioName;
    @XmlElement
    public String today;
    @XmlElement()
    private List<ReportPeriodEntry> periods = Lists.newArrayList();

    public ExpensesReportEntry(I18n i18n, boolean canSeeSensibleData) {
        super(i18n);
        // The flag must be in place before any addPeriod call, because addEffort reads it to
        // decide whether effort amounts are summed.
        this.canSeeSensibleData = canSeeSensibleData;
    }

    public void addPeriod(ReportPeriodEntry bean) {
        this.addCost(bean.getTotalCost());
        this.addEffort(bean.getEffort(), bean.getOtEffort());
        bean.setCount();
        this.periods.add(bean);
    }

    public List<ReportPeriodEntry> getPeriods() {
        return periods;
    }
}
