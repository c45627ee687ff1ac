/*
 * Acts as the report root: updateTotals totals each period, adds its sums here, then builds links
 * from the merged keys of all periods.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.google.common.collect.Lists;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class WorkloadReportEntry extends WorkloadEntry {
    @XmlElement
    public List<BaselineEntry> baselines;
    @XmlElement
    public String folioName;
    @XmlElement
    public String from;
    @XmlElement
    public String to;
    @XmlElement
    public List<WorkloadPeriodEntry> periods = Lists.newArrayList();
    @XmlElement
    public int membersCount;
    @XmlElement
    public int roleCount;
    @XmlElement
    public boolean showOverdue;
    @XmlElement
    public String portfolioName;

    /**
     * Totals accumulate onto the current values, so call this once per report; a second call
     * counts every period again.
     */
    public void updateTotals(I18n i18n, String urlJql) {
        for (WorkloadPeriodEntry periodEntry : this.periods) {
            periodEntry.updateTotals(i18n, urlJql);
            aggregate(periodEntry);
        }
        buildUrl(urlJql);
    }

}
