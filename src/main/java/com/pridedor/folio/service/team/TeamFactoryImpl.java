/*
 * Builds the REST entries that describe a folio's team: role groups of position entries, optional
 * scope and resource load figures, a timeline of allocations and a staff plan. OPEX positions are
 * grouped by role id through addTeamMemberRoleEntryForRole, which reuses a matching entry in a
 * sorted set or adds a new one. The team builders differ in depth: with scope stats each assigned
 * member also gets a resource load, and without them members get only base data. The staff plan
 * covers assigned members with availability, shares one day schedule per distinct holiday and
 * workload scheme pair, and reports capacity left after planned effort until the folio's end.
 */
package com.pridedor.folio.service.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.PlannedEffort;
import com.pridedor.folio.model.member.ResourceEffort;
import com.pridedor.folio.model.team.TeamMemberAvailability;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.service.folio.FolioFilterFactory;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.service.schedule.ScheduleSchemeProvider;
import com.pridedor.folio.service.workload.ResourceLoadFactory;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.web.rest.folio.PositionEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.plan.StaffPlanEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.folio.team.ResourceLoadEntry;
import com.pridedor.folio.web.rest.folio.team.ScopeLoadEntry;
import com.pridedor.folio.web.rest.folio.team.TeamEntry;
import com.pridedor.folio.web.rest.folio.team.TeamMemberRoleEntry;
import com.pridedor.folio.web.rest.folio.team.tempo.TeamMembersAndDaysBean;
import com.pridedor.folio.web.rest.folio.team.tempo.TeamMembershipBean;
import com.pridedor.folio.web.rest.folio.team.tempo.UserWithMembershipInfoBean;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TeamFactoryImpl extends AbstractTeamFactoryImpl implements TeamFactory {

    /**
     * Builds the wage, allocation, worked-hours, overtime rule and scheme sub-entries of each
     * position entry.
     */
    @Autowired
    private ExpenditureFactory expenditureFactory;

    /**
     * Computes the per-member resource load, which is attached only to assigned positions.
     */
    @Autowired
    private ResourceLoadFactory resourceLoadFactory;

    @Autowired
    private CustomFieldFactory customFieldFactory;

    /**
     * Looks up external team details for positions whose external team the folio holds.
     */
    @Autowired
    private ExternalTeamService externalTeamService;

    @Autowired
    private FolioFilterFactory folioFilterFactory;

    @Autowired
    private ScheduleSchemeProvider scheduleSchemeProvider;

    /**
     * Supplies planned efforts per issue and planned allocations per member, each wrapped in a
     * ServiceOutcome that may carry errors instead of a value.
     */
    @Autowired
    private PlanService planService;

    /**
     * Full team view: the scope issue stats feed both the folio-level scope load and each assigned
     * member's resource load. Planned efforts are requested over the future evaluation period.
     * When that outcome is invalid they are passed on as null rather than aborting the build. The
     * folio-level resource load is set to an empty entry here.
     */
    @Override
    public TeamEntry buildTeamEntryWithResourceLoad(FolioUser user, Folio folio, Expenditures teamPositions,
            Period evaluationPeriod, TempoTeamRoles roles) {
        ScopeIssueStats scopeIssueStats = jiraService.getScopeIssueStats(user, folio);
        ScopeIssueStats issuePlannedEfforts = null;
        ServiceOutcome<ScopeIssueStats> issuePlannedEffortsOutcome = planService.getIssuePlannedEfforts(user, folio,
                folio.getFutureEvaluationPeriod(), teamPositions.list(Position.class));
        if (issuePlannedEffortsOutcome.isValid()) {
            issuePlannedEfforts = issuePlannedEffortsOutcome.getReturnedValue();
        }
        TeamEntry teamEntry = new TeamEntry();
        teamEntry.folioId = folio.getId();
        teamEntry.canEdit = user.canEdit(folio);
        teamEntry.scopeLoad = buildScopeLoadEntry(user, folio, scopeIssueStats);
        teamEntry.resourceLoad = ResourceLoadEntry.empty();
        List<CustomField> customFields = customFieldFactory.getCustomFieldsForPositions(folio,
                ExpenditureCollectionType.ACTUAL);
        teamEntry.setTeamMemberRolesWithStats(buildTeamMemberRoleEntries(user, folio, teamPositions, scopeIssueStats,
                issuePlannedEfforts, customFields, evaluationPeriod, roles));
        return teamEntry;
    }

    /**
     * Lighter team view: passing null scope stats makes buildTeamMemberRoleEntries build plain
     * member entries. As a result no issue statistics or planned efforts are fetched, and
     * scopeLoad and resourceLoad are not assigned.
     */
    @Override
    public TeamEntry buildTeamEntry(FolioUser user, Folio folio, Expenditures teamPositions, Period evaluationPeriod,
            TempoTeamRoles roles) {
        TeamEntry teamEntry = new TeamEntry();
        teamEntry.folioId = folio.getId();
        teamEntry.canEdit = user.canEdit(folio);
        List<CustomField> customFields = customFieldFactory.getCustomFieldsForPositions(folio,
                ExpenditureCollectionType.ACTUAL);
        teamEntry.setTeamMemberRolesWithStats(
                buildTeamMemberRoleEntries(user, folio, teamPositions, null, null, customFields, evaluationPeriod, roles));
        return teamEntry;
    }

    /**
     * Timeline view of OPEX positions grouped by role. Unlike the other builders it sets no wages
     * or schemes. Instead each member gets allocations split at today by
     * buildAllocationEntriesForTimeline. Role entries are kept in a sorted set, so their order
     * follows the entry's natural ordering, not the order of role ids.
     */
    @Override
    public TeamEntry buildTeamEntryForTimeLine(FolioUser user, Folio folio, Expenditures teamPositions,
            Period evaluationPeriod, TempoTeamRoles roles) {
        TeamEntry teamEntry = new TeamEntry();
        teamEntry.folioId = folio.getId();
        teamEntry.canEdit = user.canEdit(folio);
        List<CustomField> customFields = customFieldFactory.getCustomFieldsForPositions(folio,
                ExpenditureCollectionType.ACTUAL);
        Set<TeamMemberRoleEntry> teamMemberRoleEntries = Sets.newTreeSet();
        for (Integer roleId : teamPositions.getPositionRoleIds(ExpenseCategory.OPEX)) {
            Expenditures teamMembersWithTitle = teamPositions.getPositions(ExpenseCategory.OPEX, roleId);
            TeamMemberRoleEntry teamMemberRoleEntry = addTeamMemberRoleEntryForRole(user, teamMemberRoleEntries, roleId,
                    roles);
            List<PositionEntry> teamMemberEntries = Lists.newArrayList();
            for (Expenditure teamMember : teamMembersWithTitle.getExpenditures()) {
                Position position = (Position) teamMember;
                PositionEntry teamMemberEntry = new PositionEntry(user.getI18n());
                teamMemberEntry.id = position.getId();
                teamMemberEntry.description = position.getDescription();
                teamMemberEntry.isSynchedWithJIRA = position.isSynchedWithJIRA();
                teamMemberEntry.setMember(buildUserEntry(user, position.getMember()));
                teamMemberEntry.setAllocations(buildAllocationEntriesForTimeline(user, folio, position, evaluationPeriod));
                teamMemberEntry.customFieldValues = customFieldFactory.getCustomFieldEntriesFor(user, position, customFields);
                teamMemberEntries.add(teamMemberEntry);
                // External team details are attached only when the folio holds the referenced team
                // and the lookup returns a value; otherwise externalTeam is left as built.
                if (position.isExternal() && folio.hasExternalTeam(position.getExternalTeamId())) {
                    Maybe<ExternalTeamEntry> externalTeamEntry = externalTeamService.getTempoTeamDetails(user, folio,
                            folio.getExternalTeam(position.getExternalTeamId()).get(), ExternalTeamEntry.DetailLevel.NORMAL);
                    if (externalTeamEntry.isDefined()) {
                        teamMemberEntry.externalTeam = externalTeamEntry.get();
                    }
                }
            }
            // Members are attached after the inner loop, so each role entry receives all of its
            // positions in one call.
            teamMemberRoleEntry.addTeamMembers(teamMemberEntries);
        }
        teamEntry.addTeamMemberRoles(teamMemberRoleEntries);
        return teamEntry;
    }

    /**
     * Adds a resource load on top of the base entry only for assigned positions; an unassigned
     * position gets the base entry without a load.
     */
    @Override
    public PositionEntry buildTeamMemberEntry(FolioUser user, Folio folio, Position position, ScopeIssueStats assignedStats,
            ScopeIssueStats issuePlannedEfforts, List<CustomField> customFields, Period evaluationPeriod) {
        PositionEntry teamMemberEntry = buildTeamMemberEntry(user, folio, position, customFields);
        if (position.isAssigned()) {
            teamMemberEntry.resourceLoad = resourceLoadFactory.getResourceLoad(user, folio, position, assignedStats,
                    issuePlannedEfforts);
        }
        return teamMemberEntry;
    }

    /**
     * Staff plan: planned allocations are fetched once for all members over the whole folio
     * period. Each assigned member with availability then becomes one staff row. Day schedules are
     * keyed by scheme pair, so members sharing holiday and workload schemes share one schedule
     * list in the result.
     */
    @Override
    public StaffPlanEntry buildStaffPlanEntry(FolioUser user, Folio folio, List<Position> teamMembers,
            TempoTeamRoles teamRoles) {
        StaffPlanEntry staffPlanEntry = new StaffPlanEntry();
        staffPlanEntry.filterConfig = folioFilterFactory.buildSavedFilterEntryWithRemainingIssues(user, folio);

        Set<Pair<Integer, Integer>> holidayAndWorkloadSchemeIdPairs = Sets.newHashSet();
        Map<String, List<DaySchedule>> dayScheduleMap = Maps.newHashMap();
        List<UserWithMembershipInfoBean> staffMembers = Lists.newArrayList();

        ServiceOutcome<Map<String, PlannedEffort>> plannedEffortsPerMember = planService.getPlannedAllocations(user, folio,
                Option.some(folio.getPeriod()), teamMembers);

        for (Position teamMember : teamMembers) {
            // Unassigned positions have no member to plan, so they are left out of the staff plan.
            if (!teamMember.isAssigned()) {
                continue;
            }

            List<TeamMemberAvailability> teamMemberAvailabilities = TeamMemberAvailability.fromTeamMember(teamMember, teamRoles,
                    folio.getPeriod());

            // Skip members without any availability in the folio period
            if (teamMemberAvailabilities.isEmpty()) {
                continue;
            }

            TempoUser teamMemberUser = userRepository.getUserByKey(teamMember.getMember());
            // When the member key resolves to no user, the avatar is requested with a null key
            // instead of the member key.
            URI avatarUrl = jiraService.getAvatarURL(teamMemberUser != null ? teamMember.getMember() : null);

            Maybe<HolidayScheme> holidayScheme = scheduleSchemeProvider.getHolidayScheme(folio, teamMember);
            Maybe<WorkloadScheme> workloadScheme = scheduleSchemeProvider.getWorkloadScheme(folio, teamMember);
            Pair<Integer, Integer> holidayAndWorkloadSchemeIdPair = getHolidayAndWorkloadSchemeIdPair(holidayScheme,
                    workloadScheme);

            holidayAndWorkloadSchemeIdPairs.add(holidayAndWorkloadSchemeIdPair);

            // Only the first member seen with a given scheme pair supplies the schedule; later
            // members with the same key reuse it. For holiday scheme 3 and no workload scheme the
            // key is 3:-1.
            String dayScheduleMapKey = getDayScheduleMapKey(holidayAndWorkloadSchemeIdPair);
            if (!dayScheduleMap.containsKey(dayScheduleMapKey)) {
                WorkingSchedule workingSchedule = teamMember.getWorkingSchedule(folio);
                dayScheduleMap.put(dayScheduleMapKey, workingSchedule.getPlannerDailySchedule(folio.getPeriod()));
            }

            List<TeamMembershipBean> membershipBeans = TeamMembershipBean.beansFrom(teamMember, teamMemberAvailabilities,
                    user.getI18n().getLocale());

            UserWithMembershipInfoBean userWithMembershipInfo = new UserWithMembershipInfoBean(teamMemberUser, teamMember,
                    avatarUrl, membershipBeans, holidayAndWorkloadSchemeIdPair.getLeft(),
                    holidayAndWorkloadSchemeIdPair.getRight());

            // Calculate planned capacity until the end date of folio
            Maybe<Period> futureFolioEvaluationPeriod = folio.getFutureEvaluationPeriod();
            // Capacity counts only the future part of the folio and is zero without such a period.
            // hasAvailability therefore requires both a future period and capacity above zero.
            BigDecimal plannedCapacityInHoursUntilFolioEnd = futureFolioEvaluationPeriod.isDefined()
                    ? teamMember.getCapacity(futureFolioEvaluationPeriod.get(), folio).inHours()
                    : BigDecimal.ZERO;
            userWithMembershipInfo.hasAvailability = futureFolioEvaluationPeriod.isDefined()
                    && plannedCapacityInHoursUntilFolioEnd.compareTo(BigDecimal.ZERO) > 0;

            // Calculate planned efforts until the end date of folio
            ServiceOutcome<BigDecimal> plannedEffortInHoursUntilFolioEndOutcome = plannedEffortsPerMember.isValid()
                    ? planService.getPlannedEffort(user, plannedEffortsPerMember.getReturnedValue().get(teamMember.getMember()),
                            folio.getFutureEvaluationPeriod())
                    : ServiceOutcomeImpl.<BigDecimal>from(plannedEffortsPerMember.getErrorCollection());
            // If the bulk planned allocations failed, their errors are carried into a per-member
            // outcome. The effort then falls back to zero, the same as for a failed per-member
            // lookup.
            BigDecimal plannedEffortInHoursUntilFolioEnd = plannedEffortInHoursUntilFolioEndOutcome.isValid()
                    ? plannedEffortInHoursUntilFolioEndOutcome.get()
                    : BigDecimal.ZERO;

            // Remaining capacity is capacity minus planned effort and may go negative. For
            // example, 120 hours of capacity with 150 planned gives -30, while an error in
            // planning leaves the full 120.
            userWithMembershipInfo
                    .setRemainingCapacity(plannedCapacityInHoursUntilFolioEnd.subtract(plannedEffortInHoursUntilFolioEnd));
            userWithMembershipInfo.setPlannedToEnd(plannedEffortInHoursUntilFolioEnd);

            staffMembers.add(userWithMembershipInfo);
        }
        // Pairs the staff rows with the shared day schedules, keyed as built by
        // getDayScheduleMapKey.
        staffPlanEntry.teamMembersAndDays = new TeamMembersAndDaysBean(staffMembers, dayScheduleMap);
        return staffPlanEntry;
    }

    /**
     * Joins the two scheme ids with a colon, so the pair (3, -1) becomes 3:-1.
     */
    private String getDayScheduleMapKey(Pair<Integer, Integer> holidayAndWorkloadSchemeIdPair) {
        return holidayAndWorkloadSchemeIdPair.getLeft() + ":" + holidayAndWorkloadSchemeIdPair.getRight();
    }

    /**
     * Uses -1 for a missing scheme, so members with neither scheme still share one key.
     */
    private Pair<Integer, Integer> getHolidayAndWorkloadSchemeIdPair(Maybe<HolidayScheme> holidayScheme,
            Maybe<WorkloadScheme> workloadScheme) {
        return Pair.of(holidayScheme.isDefined() ? holidayScheme.get().getId() : -1,
                workloadScheme.isDefined() ? workloadScheme.get().getId() : -1);
    }

    /**
     * Assigned hours are total estimates minus unassigned estimates; for example, 100 estimated
     * with 30 unassigned gives 70 assigned. The three URLs are queries for assigned issues, for a
     * null assignee and for all folio issues.
     */
    private ScopeLoadEntry buildScopeLoadEntry(FolioUser user, Folio folio, ScopeIssueStats scopeIssueStats) {
        ScopeLoadEntry scopeLoad = new ScopeLoadEntry();
        scopeLoad.issueCount = scopeIssueStats.getIssueCount();
        scopeLoad.setTotalOriginalEstimate(scopeIssueStats.getEstimates());
        scopeLoad.setUnassignedHours(scopeIssueStats.getUnassignedEstimates());
        scopeLoad.setAssignedHours(scopeIssueStats.getEstimates().subtract(scopeIssueStats.getUnassignedEstimates()));
        scopeLoad.assignedUrl = jiraService.buildQueryStringForAssignedIssues(user, folio, true);
        scopeLoad.unassignedUrl = jiraService.buildQueryStringForAssignee(user, folio, null, true);
        scopeLoad.navigatorUrl = jiraService.buildQueryStringFor(user, folio, true);
        return scopeLoad;
    }

    /**
     * Groups OPEX positions by role, and a non-null scopeIssueStats switches members between
     * entries with a resource load and plain entries. Cost data is hidden per role when the user
     * may not see cost rates for that role's expenditure type. It is also hidden per member inside
     * buildTeamMemberEntry.
     */
    private Set<TeamMemberRoleEntry> buildTeamMemberRoleEntries(FolioUser user, Folio folio, Expenditures teamPositions,
            ScopeIssueStats scopeIssueStats, ScopeIssueStats issuePlannedEfforts, List<CustomField> customFields,
            Period evaluationPeriod, TempoTeamRoles roles) {
        Set<TeamMemberRoleEntry> teamMemberRoleEntries = Sets.newTreeSet();
        for (Integer roleId : teamPositions.getPositionRoleIds(ExpenseCategory.OPEX)) {
            TeamMemberRoleEntry teamMemberRoleEntry = addTeamMemberRoleEntryForRole(user, teamMemberRoleEntries, roleId,
                    roles);
            Expenditures teamMembersWithRole = teamPositions.getPositions(ExpenseCategory.OPEX, roleId);
            List<PositionEntry> teamMemberEntries = Lists.newArrayList();
            for (Expenditure teamMember : teamMembersWithRole.getExpenditures()) {
                if (scopeIssueStats != null) {
                    // With stats present, the role's own resource load is set to an empty entry;
                    // only members get computed loads.
                    teamMemberRoleEntry.resourceLoad = ResourceLoadEntry.empty();
                    teamMemberEntries.add(buildTeamMemberEntry(user, folio, (Position) teamMember, scopeIssueStats,
                            issuePlannedEfforts, customFields, evaluationPeriod));
                } else {
                    teamMemberEntries.add(buildTeamMemberEntry(user, folio, (Position) teamMember, customFields));
                }
            }
            teamMemberRoleEntry.addTeamMembersWithStats(teamMemberEntries);
            teamMemberRoleEntry.setHideSensibleData(!user.canSeeCostRates(folio, teamMembersWithRole.getType()));
        }
        return teamMemberRoleEntries;
    }

    /**
     * Base member entry without a resource load. Allocation and wage are read at today's date
     * clamped into the folio. Worked hours and overhead come from the effort over the folio's
     * evaluation period.
     */
    private PositionEntry buildTeamMemberEntry(FolioUser user, Folio folio, Position position, List<CustomField> customFields) {
        LocalDate evaluationDate = adjustedEvaluationDate(folio, TimeUtils.today());
        Maybe<Allocation> currentAllocation = position.getAllocationFor(evaluationDate, folio);
        ResourceEffort resourceEffort = position.getEffort(folio.getEvaluationPeriod(), folio);
        UserEntry member = buildUserEntry(user, position.getMember());
        PositionEntry teamMemberEntry = new PositionEntry(user.getI18n());
        teamMemberEntry.id = position.getId();
        teamMemberEntry.description = position.getDescription();
        teamMemberEntry.setMember(member);
        teamMemberEntry.otRule = expenditureFactory.buildOvertimeRuleEntry(user, position.getOTRuleId());
        teamMemberEntry.workloadScheme = expenditureFactory.buildWorkloadSchemeEntry(user, position);
        teamMemberEntry.holidayScheme = expenditureFactory.buildHolidaySchemeEntry(user, position);
        teamMemberEntry.isInTeam = position.isInTeam();
        if (position.isExternal() && folio.hasExternalTeam(position.getExternalTeamId())) {
            Maybe<ExternalTeamEntry> externalTeamEntry = externalTeamService.getTempoTeamDetails(user, folio,
                    folio.getExternalTeam(position.getExternalTeamId()).get(), ExternalTeamEntry.DetailLevel.NORMAL);
            if (externalTeamEntry.isDefined()) {
                teamMemberEntry.externalTeam = externalTeamEntry.get();
            }
        }
        teamMemberEntry.externalTeamMemberId = position.getExternalTeamMemberId();
        teamMemberEntry.setWages(expenditureFactory.buildWageEntries(user, folio, position));
        teamMemberEntry.setAllocations(expenditureFactory.buildAllocationEntries(user, position));
        teamMemberEntry.setWorkedHours(expenditureFactory.buildWorkedHoursEntries(user, folio, resourceEffort));
        // Overhead is rounded to two decimals, half up, so 1.235 becomes 1.24.
        teamMemberEntry.setOverhead(resourceEffort.overhead().setScale(2, BigDecimal.ROUND_HALF_UP));
        // A position counts as synced with Jira only if its member is also a Jira user.
        teamMemberEntry.isSynchedWithJIRA = position.isSynchedWithJIRA() && !member.isNotAJIRAUser;
        teamMemberEntry.isApplyingUserRates = position.isApplyingUserRates();
        // A member is inactive if any one of these holds: there is no allocation on the evaluation
        // date, the allocation is zero or below, or no wage applies on that date.
        teamMemberEntry.isInactive = !currentAllocation.isDefined()
                || currentAllocation.get().getPercentage().compareTo(BigDecimal.ZERO) <= 0
                || position.getWageFor(evaluationDate) == null;
        Maybe<LocalDate> effectiveDate = position.getStartDate(folio);
        // Without a start date the effective date is null.
        teamMemberEntry.effectiveDate = effectiveDate.isDefined() ? datePickerHelper.parseDateToString(effectiveDate.get())
                : null;
        teamMemberEntry.customFieldValues = customFieldFactory.getCustomFieldEntriesFor(user, position, customFields);
        teamMemberEntry.setHideSensibleData(!user.canSeeCostRates(folio, position));
        return teamMemberEntry;
    }

    /**
     * Clamps a date into the folio. A date before the start yields the start; otherwise the result
     * is the earlier of the date and the last active date, so a date past the end yields the last
     * active date.
     */
    private LocalDate adjustedEvaluationDate(Folio folio, LocalDate evaluationDate) {
        if (evaluationDate.compareTo(folio.getStartDate()) < 0) {
            return folio.getStartDate();
        } else {
            return DateUtils.earliest(folio.getLastActiveDate(), evaluationDate);
        }
    }

    /**
     * Splits the evaluation period at today. The part after today yields one entry per allocation
     * from capacity, and the part up to today yields a single entry from recorded effort, appended
     * last. Each part is skipped when its period is not valid, so the list is empty when neither
     * is.
     */
    protected List<AllocationEntry> buildAllocationEntriesForTimeline(FolioUser user, Folio folio, Position position,
            Period evaluationPeriod) {
        List<AllocationEntry> allocationEntries = Lists.newArrayList();
        Period evaluationPeriodAfterToday = evaluationPeriod.after(TimeUtils.today());

        if (evaluationPeriodAfterToday.isValid()) {
            ResourceCapacity resourceCapacity = position.getCapacity(evaluationPeriodAfterToday, folio);
            for (Allocation allocation : resourceCapacity.getAllocations()) {
                AllocationEntry allocationEntry = expenditureFactory.buildAllocationEntry(user, allocation);
                allocationEntries.add(allocationEntry);
            }
        }

        Period evaluationPeriodUntilToday = evaluationPeriod.until(TimeUtils.today());

        if (evaluationPeriodUntilToday.isValid()) {
            ResourceEffort resourceEffort = position.getEffort(evaluationPeriodUntilToday, folio);
            allocationEntries.add(expenditureFactory.buildAllocationEntry(resourceEffort));
        }

        return allocationEntries;
    }

    /**
     * Returns the role entry for roleId, reusing one already in the set by a linear scan on its
     * id. Otherwise it creates an entry with the role's id and name and adds it. Repeated role ids
     * therefore map to a single entry.
     */
    private TeamMemberRoleEntry addTeamMemberRoleEntryForRole(FolioUser user,
            Set<TeamMemberRoleEntry> teamMemberRoleEntries, Integer roleId, TempoTeamRoles roles) {
        TeamRole role = roles.getTeamRole(roleId);
        for (TeamMemberRoleEntry teamMemberRoleEntry : teamMemberRoleEntries) {
            if (teamMemberRoleEntry.id.equals(role.getId())) {
                return teamMemberRoleEntry;
            }
        }
        TeamMemberRoleEntry teamMemberRoleEntry = new TeamMemberRoleEntry();
        teamMemberRoleEntry.id = role.getId();
        teamMemberRoleEntry.name = role.getName();
        teamMemberRoleEntries.add(teamMemberRoleEntry);
        return teamMemberRoleEntry;
    }

}
