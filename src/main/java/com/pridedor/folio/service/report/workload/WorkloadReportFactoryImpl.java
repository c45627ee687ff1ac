/*
 * Turns a precomputed workload matrix into the report entry returned to the web layer. Both public
 * builders use one private builder: a folio report passes the folio's matrix and non-working days,
 * and a portfolio report passes the global matrix of the combined matrices with no non-working
 * days. The builder clamps the requested dates to the folio, splits the range into periods at the
 * requested frequency, and for each period walks every title workload in the matrix to fill team
 * role rows and an unassigned row. The report then computes its own totals.
 */
package com.pridedor.folio.service.report.workload;

import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.query.Query;
import com.atlassian.query.order.SortOrder;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.Nwd;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.expense.GroupingFrequencyPeriodSplitterFactory;
import com.pridedor.folio.model.member.MemberWorkload;
import com.pridedor.folio.model.member.TitleWorkload;
import com.pridedor.folio.model.member.WorkloadMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.expense.IdHelper;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadMemberEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadPeriodEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadReportEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadRoleEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadTeamEntry;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkloadReportFactoryImpl extends AbstractFactory implements WorkloadReportFactory {

    @Autowired
    private IdHelper idHelper;
    @Autowired
    private GroupingFrequencyPeriodSplitterFactory groupingFrequencyPeriodSplitterFactory;

    @Override
    public WorkloadReportEntry buildFolioWorkloadReportEntry(FolioUser user, Folio folio, WorkloadParameterEntry request, WorkloadMatrix matrix, TempoTeamRoles roles) {
        return buildWorkloadReportEntry(user, folio, request, matrix, folio.getName(), folio.getNonWorkingDays(), roles);
    }

    @Override
    public WorkloadReportEntry buildPortfolioWorkloadReportEntry(FolioUser user, Portfolio portfolio, WorkloadParameterEntry request, WorkloadMatrices matrices, TempoTeamRoles roles) {
        // A portfolio spans folios with different calendars, so the combined period gets an empty
        // non-working-day list, and only the global matrix is reported.
        return buildWorkloadReportEntry(user, portfolio, request, matrices.getGlobalMatrix(), portfolio.getName(), Collections.<Nwd>emptyList(), roles);

    }

    /**
     * request.members and request.roles must be non-null because their sizes are read without a
     * check.
     */
    private WorkloadReportEntry buildWorkloadReportEntry(FolioUser user, IFolio folio, WorkloadParameterEntry request, WorkloadMatrix matrix, String name, List<Nwd> nonWorkingDays, TempoTeamRoles roles) {
        WorkloadReportEntry reportEntry = new WorkloadReportEntry();
        reportEntry.folioName = name;
        // The to field echoes the requested string as given, while from is written at the end from
        // the clamped start date.
        reportEntry.to = request.to;
        reportEntry.membersCount = request.members.size();
        reportEntry.roleCount = request.roles.size();
        reportEntry.showOverdue = request.showOverdue;
        // The start never precedes the folio start or today; for a folio that started in the past,
        // today wins unless the request asks for a later day.
        LocalDate fromDate = DateUtils.latest(
                DateUtils.latest(folio.getStartDate(), TimeUtils.today()),
                datePickerHelper.parseToDate(request.from));
        // The end is cut at the folio's last active date, so a request reaching past the folio's
        // activity stops there.
        LocalDate toDate = DateUtils.earliest(folio.getLastActiveDate(), datePickerHelper.parseToDate(request.to));
        Period reportPeriod = new Period(fromDate, toDate, nonWorkingDays);
        // The splitter chosen by the requested frequency cuts the clamped range into periods, and
        // each period becomes one period entry in the splitter's order.
        List<Period> selectedPeriods = groupingFrequencyPeriodSplitterFactory.create(request.frequency).getPeriodsFrom(reportPeriod);
        for (Period period : selectedPeriods) {
            reportEntry.periods.add(buildRolesPeriodEntry(user, matrix, period, roles));
        }
        // Totals need every period entry to be present, so this runs after the loop; it also
        // receives the user's i18n and the JQL fragment from getQueryString.
        reportEntry.updateTotals(user.getI18n(), getQueryString());
        reportEntry.from = datePickerHelper.parseDateToString(DateUtils.latest(fromDate, TimeUtils.today()));
        return reportEntry;
    }

    private WorkloadPeriodEntry buildRolesPeriodEntry(FolioUser user, WorkloadMatrix matrix, Period period, TempoTeamRoles roles) {
        WorkloadPeriodEntry periodEntry = new WorkloadPeriodEntry();
        periodEntry.displayFrom = datePickerHelper.parseDateToString(period.start());
        periodEntry.displayTo = datePickerHelper.parseDateToString(period.end());
        // The period key is derived through idHelper from the formatted end date, not the start
        // date.
        periodEntry.key = idHelper.generateIdFromName(periodEntry.displayTo, false);
        WorkloadTeamEntry teamEntry = new WorkloadTeamEntry();
        // Each title workload becomes a role entry holding its members; team titles go into the
        // team entry, while any other title only supplies its first member workload as the
        // period's unassigned row, and a later such title overwrites an earlier one.
        for (TitleWorkload titleWorkload : matrix.getWorkloads()) {
            WorkloadRoleEntry entry = new WorkloadRoleEntry();
            List<MemberWorkload> memberWorkLoads = titleWorkload.getMemberWorkLoads();
            // The role must resolve for every title, because its id and name are read immediately.
            TeamRole role = roles.getTeamRole(titleWorkload.getRoleId());
            entry.roleId = role.getId();
            entry.name = role.getName();
            entry.members.addAll(buildMemberEntry(user, period, matrix, memberWorkLoads));
            if (titleWorkload.isTeamTitle()) {
                teamEntry.addRoleEntry(entry);
            } else {
                // An empty member list leaves unassigned as the new period entry created it.
                if (!memberWorkLoads.isEmpty()) {
                    periodEntry.unassigned = getWorkloadEntry(user, period, matrix, memberWorkLoads.get(0));
                }
            }
        }
        periodEntry.team = teamEntry;
        return periodEntry;
    }

    private List<WorkloadMemberEntry> buildMemberEntry(FolioUser user, Period period, WorkloadMatrix matrix, List<MemberWorkload> memberWorkLoads) {
        List<WorkloadMemberEntry> members = Lists.newArrayList();
        for (MemberWorkload workload : memberWorkLoads) {
            WorkloadMemberEntry entry = getWorkloadEntry(user, period, matrix, workload);
            members.add(entry);
        }
        return members;
    }

    private WorkloadMemberEntry getWorkloadEntry(FolioUser user, Period period, WorkloadMatrix matrix, MemberWorkload memberWorkload) {
        WorkloadMemberEntry entry = new WorkloadMemberEntry();
        entry.id = memberWorkload.getId();
        entry.setUser(buildUserEntry(user, memberWorkload.getMember()));
        // The member named unassigned, in any letter case, gets no max effort; every other member
        // gets its capacity for this role and period in hours, alongside its total remaining
        // capacity across the whole matrix.
        if (!memberWorkload.getMember().equalsIgnoreCase("unassigned")) {
            BigDecimal memberRoleCapacityForPeriod = memberWorkload.getCapacityFor(period).inHours();
            ResourceCapacity totalMemberRemainingCapacityForPeriod = matrix.getTotalCapacityFor(period, memberWorkload.getMember());
            entry.setMaxEffort(memberRoleCapacityForPeriod, totalMemberRemainingCapacityForPeriod);
        }
        // Workload pairs this title's amount for the period with the member's total across the
        // whole matrix for the same period.
        BigDecimal totalMemberWorkloadForPeriod = matrix.getTotalWorkloadFor(period, memberWorkload.getMember());
        entry.setWorkload(memberWorkload.getWorkloadFor(period), totalMemberWorkloadForPeriod);
        // Issue keys are split into all, at-risk and overdue lists, each limited to this period.
        entry.issueKeys.addAll(memberWorkload.getIssuesFor(period));
        entry.atRiskIssueKeys.addAll(memberWorkload.getAtRiskIssuesFor(period));
        entry.overdueIssueKeys.addAll(memberWorkload.getOverdueIssuesFor(period));
        return entry;
    }

    /**
     * Builds a JQL fragment of the form issue in ("?") ordered by issue key ascending, prefixed
     * with &jql= so it can be appended to a URL query string.
     */
    private String getQueryString() {
        Query query = JqlQueryBuilder.newClauseBuilder().issue().inStrings(Lists.<String>newArrayList("?")).buildQuery();
        query = JqlQueryBuilder.newBuilder(query).orderBy().issueKey(SortOrder.ASC).buildQuery();
        String queryString = "&jql=" + query.toString();
        // Every curly brace is removed from the query's string form, including any that
        // Query.toString places around clauses.
        return queryString.replaceAll("\\{", "").replaceAll("\\}", "");
    }
}
