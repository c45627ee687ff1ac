/*
 * Fixes the generic report shape for capacity data: each body row is labelled by a team member and
 * holds one capacity Entry per interval, under a header row of interval labels.
 */
package com.pridedor.jira.plan.core.reports.capacity;

import com.pridedor.jira.plan.core.reports.core.IntervalHeaderEntry;
import com.pridedor.jira.plan.core.reports.core.ReportBean;
import com.pridedor.jira.plan.core.reports.core.ReportRowBean;

import java.util.List;

public class CapacityReport extends ReportBean<Entry, RowHeader, IntervalHeaderEntry> {

    public CapacityReport(ReportRowBean<Object, IntervalHeaderEntry> header, List<ReportRowBean<RowHeader, Entry>> rows, ReportRowBean footer) {
        super(header, rows, footer);
    }

}
