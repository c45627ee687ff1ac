/*
 * Serves the workload report and its role and member pickers, for one folio or for a portfolio.
 * Each public method wraps its work in a command run by an inherited permission helper: folio
 * calls need browse permission on the folio, and portfolio calls need general folio access, with
 * some of them also asserting visibility of each expanded folio. Report calls build a workload
 * matrix per folio from issues grouped by assignee and from the folio's actual positions filtered
 * by the request. They then pass the matrix to the report factory, which clamps dates and shapes
 * the result. A request without members, or with an invalid period, yields an empty report rather
 * than an error.
 */
package com.pridedor.folio.service.report.workload;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionCollection;
import com.pridedor.folio.model.member.WorkloadMatrix;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.report.WorkloadReportService;
import com.pridedor.folio.service.jira.collectors.duedates.IssuesByAssignee;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.report.expense.RoleEntry;
import com.pridedor.folio.web.rest.folio.report.expense.TypeEntry;
import com.pridedor.folio.web.rest.folio.report.workload.MemberEntry;
import com.pridedor.folio.web.rest.folio.report.workload.MemberSelectionEntry;
import com.pridedor.folio.web.rest.folio.report.workload.RoleSelectionEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadReportEntry;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkloadReportServiceImpl extends AbstractResultService implements WorkloadReportService {

    @Autowired
    private WorkloadReportFactory factory;

    @Override
    public ServiceOutcome<WorkloadReportEntry> getReport(final FolioUser user, final Folio folio, final WorkloadParameterEntry request) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<WorkloadReportEntry>>() {
            @Override
            public ServiceOutcome<WorkloadReportEntry> execute() throws Exception {
                // With no members selected there is nothing to chart, so an empty entry is
                // returned before any issues are fetched.
                if (request.members != null && !request.members.isEmpty()) {
                    LocalDate fromDate = datePickerHelper.parseToDate(request.from);
                    LocalDate toDate = datePickerHelper.parseToDate(request.to);
                    // The start is moved up to today, so past days in the request are never
                    // reported, and isValid decides whether anything remains.
                    Period period = new Period(DateUtils.latest(TimeUtils.today(), fromDate), toDate, folio.getNonWorkingDays());
                    if (period.isValid()) {
                        // The matrix covers this shortened period, and the factory clamps again to
                        // the folio's start and last active date.
                        WorkloadMatrix matrix = getMatrixFor(user, folio, request, period, getTeamRoles(user));
                        return ServiceOutcomeImpl.ok(factory.buildFolioWorkloadReportEntry(user, folio, request, matrix, getTeamRoles(user)));
                    } else {
                        return ServiceOutcomeImpl.ok(new WorkloadReportEntry());
                    }
                } else {
                    return ServiceOutcomeImpl.ok(new WorkloadReportEntry());
                }
            }
        });
    }

    @Override
    public ServiceOutcome<WorkloadReportEntry> getReport(final FolioUser user, final Portfolio portfolio, final WorkloadParameterEntry request) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<WorkloadReportEntry>>() {

            @Override
            public ServiceOutcome<WorkloadReportEntry> execute() throws Exception {
                List<WorkloadMatrix> workloadMatrices = Lists.newArrayList();
                if (request.members != null && !request.members.isEmpty()) {

                    LocalDate fromDate = datePickerHelper.parseToDate(request.from);
                    LocalDate toDate = datePickerHelper.parseToDate(request.to);
                    // This overall period ignores non-working days and only gates validity; each
                    // folio gets its own period below.
                    Period reportPeriod = new Period(DateUtils.latest(TimeUtils.today(), fromDate), toDate);
                    TempoTeamRoles roles = getTeamRoles(user);
                    // A null portfolio falls through to the empty report.
                    if (reportPeriod.isValid() && portfolio != null) {
                        // Each folio contributes one matrix over its own period, which ends at the
                        // earlier of the folio's end date and the requested end and uses that
                        // folio's non-working days; visibility is asserted before the matrix is
                        // built.
                        for (Folio folio : portfolio.expand(false)) {
                            assertUserCanSeeFolio(user, folio);
                            LocalDate from = DateUtils.latest(TimeUtils.today(), fromDate);
                            LocalDate to = DateUtils.earliest(folio.getEndDate(), toDate);
                            Period folioPeriod = new Period(from, to, folio.getNonWorkingDays());
                            workloadMatrices.add(getMatrixFor(user, folio, request, folioPeriod, roles));
                        }
                        // If the portfolio expands to no folios, the list stays empty and the
                        // empty report is returned.
                        if (!workloadMatrices.isEmpty()) {
                            // The matrices are wrapped in WorkloadMatrices, of which the factory
                            // reads only the global matrix.
                            return ServiceOutcomeImpl.ok(factory.buildPortfolioWorkloadReportEntry(user, portfolio, request, new WorkloadMatrices(workloadMatrices), getTeamRoles(user)));
                        }
                    }
                }
                return ServiceOutcomeImpl.ok(new WorkloadReportEntry());
            }
        });
    }

    @Override
    public ServiceOutcome<RoleSelectionEntry> getRoles(final FolioUser user, final Folio folio) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<RoleSelectionEntry>>() {
            @Override
            public ServiceOutcome<RoleSelectionEntry> execute() throws Exception {
                RoleSelectionEntry entry = new RoleSelectionEntry();
                // Only role ids from actual positions are offered; each id is resolved through the
                // team roles and added to a set.
                addRolesTo(positionDao.getTeamRoleIds(folio, ExpenditureCollectionType.ACTUAL), entry.roles, getTeamRoles(user));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    @Override
    public ServiceOutcome<MemberSelectionEntry> getMembers(final FolioUser user, final Folio folio, final List<Integer> roleIds) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<MemberSelectionEntry>>() {
            @Override
            public ServiceOutcome<MemberSelectionEntry> execute() throws Exception {
                MemberSelectionEntry entry = new MemberSelectionEntry();
                TempoTeamRoles roles = getTeamRoles(user);
                // The requested role ids are reconciled with the folio's actual role ids by
                // convertToSelectedRoles before positions are fetched.
                List<Integer> selectedRoleIds = roles.convertToSelectedRoles(roleIds, positionDao.getTeamRoleIds(folio, ExpenditureCollectionType.ACTUAL));
                // This single-folio picker reads positions through getPositionsByRoleIds, while
                // the portfolio picker and the matrix use getPositionsMatchCase.
                setMemberEntries(entry, positionDao.getPositionsByRoleIds(folio, selectedRoleIds, ExpenditureCollectionType.ACTUAL));
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    @Override
    public ServiceOutcome<RoleSelectionEntry> getRoles(final FolioUser user, final Portfolio portfolio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<RoleSelectionEntry>>() {
            @Override
            public ServiceOutcome<RoleSelectionEntry> execute() throws Exception {
                RoleSelectionEntry entry = new RoleSelectionEntry();
                TempoTeamRoles roles = getTeamRoles(user);
                // Roles from every expanded folio go into one set, so whether a role shared by
                // several folios appears once depends on RoleEntry equality.
                for (Folio folio : portfolio.expand(false)) {
                    addRolesTo(positionDao.getTeamRoleIds(folio, ExpenditureCollectionType.ACTUAL), entry.roles, roles);
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    @Override
    public ServiceOutcome<MemberSelectionEntry> getMembers(final FolioUser user, final Portfolio portfolio, final List<Integer> roleIds) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<MemberSelectionEntry>>() {
            @Override
            public ServiceOutcome<MemberSelectionEntry> execute() throws Exception {
                MemberSelectionEntry entry = new MemberSelectionEntry();
                if (portfolio != null) {
                    TempoTeamRoles roles = getTeamRoles(user);
                    // Members of all folios accumulate in one entry, and each folio reconciles the
                    // requested roles against its own role ids.
                    for (Folio folio : portfolio.expand(false)) {
                        assertUserCanSeeFolio(user, folio);
                        List<Integer> selectedRoleIds = roles.convertToSelectedRoles(roleIds, positionDao.getTeamRoleIds(folio, ExpenditureCollectionType.ACTUAL));
                        setMemberEntries(entry, positionDao.getPositionsMatchCase(folio, selectedRoleIds, ExpenditureCollectionType.ACTUAL));
                    }
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Names come out in the order of the filtered position list.
     */
    private List<String> getMembersDisplayNames(List<Position> positions) {
        List<String> names = Lists.newArrayList();
        for (Position position : positions) {
            names.add(position.getName());
        }
        return names;
    }

    private WorkloadMatrix getMatrixFor(FolioUser user, Folio folio, WorkloadParameterEntry request, Period period, TempoTeamRoles roles) {
        // Issues are fetched for this folio, filtered by the request label and by the account
        // value when an account is given; with no account, null is passed.
        IssuesByAssignee issueByAssignee = jiraService.getIssueByAssignee(user, folio, request.label, request.account != null ? request.account.value : null);
        List<Integer> roleIds = roles.convertToSelectedRoles(request.roles, positionDao.getTeamRoleIds(folio, ExpenditureCollectionType.ACTUAL));
        // Positions are narrowed in steps: actual positions matching the selected roles, then
        // those whose user keys are among the requested members, then the custom field filters, or
        // null when the request has none.
        PositionCollection collection = new PositionCollection(positionDao.getPositionsMatchCase(folio, roleIds, ExpenditureCollectionType.ACTUAL));
        collection = collection.filteredByUserKeys(request.members);
        collection = collection.filteredBy(request.customFieldFilters != null ? request.customFieldFilters.toModel() : null);
        List<Position> selectedPositions = collection.list();
        // Writes the selected names back into the request; the portfolio report runs this once per
        // folio, so the request keeps the names from the last folio processed.
        request.setMembersDisplayNames(getMembersDisplayNames(selectedPositions));
        // The matrix combines the folio, the period, the issues grouped by assignee and the chosen
        // positions, and is told whether to include overdue and unassigned work.
        return new WorkloadMatrix(
                folio,
                period,
                issueByAssignee.getMembersIssues(),
                selectedPositions,
                request.showOverdue,
                request.showUnassigned);
    }

    /**
     * Each id must resolve in the team roles, because the role is wrapped straight into a
     * RoleEntry.
     */
    private void addRolesTo(List<Integer> roleIds, Set<TypeEntry> typesList, TempoTeamRoles roles) {
        for (Integer roleId : roleIds) {
            typesList.add(new RoleEntry(roles.getTeamRole(roleId)));
        }
    }

    /**
     * Only assigned positions become selectable members; all others are skipped.
     */
    private void setMemberEntries(MemberSelectionEntry entry, List<Position> members) {
        for (Position member : members) {
            if (member.isAssigned()) {
                entry.members.add(new MemberEntry(member));
            }
        }
    }
}
