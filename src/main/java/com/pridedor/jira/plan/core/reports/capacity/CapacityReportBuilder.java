/*
 * Builds a capacity report in which each team member supplied by a CapacityProvider becomes a row
 * and each time bucket from IntervalReport becomes a column. The provider supplies every
 * member-by-interval cell, and the base class supplies the header labels. The footer adds up each
 * column across all rows with Entry.withEntryAdded. Rows must be built before the footer, because
 * the footer is computed from them.
 */
package com.pridedor.jira.plan.core.reports.capacity;

import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.reports.core.IntervalReport;
import com.pridedor.jira.plan.core.reports.core.ReportRowBean;
import com.pridedor.team.api.member.TeamMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

public class CapacityReportBuilder extends IntervalReport {

    private final CapacityProvider provider;

    public CapacityReportBuilder(Interval interval, Period period, CapacityProvider provider) {
        super(interval, period);
        this.provider = provider;
    }

    public CapacityReportBuilder(DateTime dateTime, Period period, int numberOfPeriods, CapacityProvider provider) {
        super(dateTime, period, numberOfPeriods);
        this.provider = provider;
    }

    public CapacityReport buildReport() {

        List<ReportRowBean<RowHeader, Entry>> rows = createRows();

        return new CapacityReport(createHeader(), rows, createFooter(rows));
    }

    private List<ReportRowBean<RowHeader, Entry>> createRows() {
        List<ReportRowBean<RowHeader, Entry>> rows = Lists.newArrayList();

        for(TeamMember member: provider.getMembers()) {
            // The row label is the provider's full name for the member, and the member id is kept
            // alongside it.
            RowHeader rowHeader = new RowHeader(provider.getMemberFullName(member.getMemberName()), member.getId());

            List<Entry> columns = createColumns(member);

            rows.add(new ReportRowBean<RowHeader, Entry>(rowHeader, columns));
        }

        return rows;
    }

    private List<Entry> createColumns(TeamMember member) {
        // Columns follow getIntervals order, so a given column index means the same interval in
        // every row and in the header.
        List<Entry> columns = Lists.newArrayListWithCapacity(getIntervals().size());
        for(Interval interval : getIntervals()) {
            Entry entry = provider.memberEntryForInterval(member, interval);
            columns.add(entry);
        }
        return columns;
    }

    private ReportRowBean createFooter(List<ReportRowBean<RowHeader, Entry>> rows) {
        List<Entry> entries;
        // With no members there is nothing to sum, so the footer still gets one null cell per
        // interval and stays as wide as the header.
        if (rows.size() == 0) {
            entries = Collections.nCopies(getIntervals().size(), (Entry)null);
        } else {
            entries = new ArrayList<Entry>(rows.get(0).getColumns().size());

            if(rows.size() > 0) {

                // The column count comes from the first row; every row holds one entry per
                // interval, so all rows have this width.
                for (int column = 0; column < rows.get(0).getColumns().size() ; column++) {
                Entry entry = null;
                    for (ReportRowBean<RowHeader, Entry> row : rows) {
                        Entry current = row.getColumns().get(column);
                        // The first row's cell seeds the total and each later cell is added to it;
                        // members with 8, 6 and 0 hours available in a column give a footer cell
                        // of 14.
                        if(entry == null) {
                            entry = current;
                        } else {
                            entry = entry.withEntryAdded(current);
                        }
                    }
                    entries.add(entry);
                }
            }
        }
        // The footer has no row label, only the per-interval totals.
        return new ReportRowBean<Object, Entry>(null, entries);
    }

    /**
     * Supplies members, display names and cells; the builder calls getMembers once and
     * memberEntryForInterval once per member and interval.
     */
    public static interface CapacityProvider {

        Collection<TeamMember> getMembers();

        String getMemberFullName(String memberName);

        Entry memberEntryForInterval(TeamMember member, Interval interval);

    }

}
