/*
 * Turns a portfolio's staff into REST entries for two views. buildTeam first gathers issue
 * statistics and planned efforts once per distinct folio. It then builds, for each staff position,
 * a member entry with one assignation entry per folio, carrying role, edit right, wages,
 * allocations, active status, hours worked and resource load, and finally sets the portfolio
 * average wage as of today. buildTeamForTimeLine skips the statistics and gives each member period
 * entries instead: capacity after today split into aggregated allocation periods, followed by one
 * entry for hours worked up to today. Today is read from TimeUtils.today() separately at each use.
 */
package com.pridedor.folio.service.portfolio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.Assignation;
import com.pridedor.folio.model.member.Assignations;
import com.pridedor.folio.model.member.ResourceEffort;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.portfolio.PortfolioStaff;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.service.team.PlanService;
import com.pridedor.folio.service.workload.ResourceLoadFactory;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.math.AllocationTerm;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.portfolio.team.PortfolioAllocationEntry;
import com.pridedor.folio.web.rest.portfolio.team.PortfolioTeamEntry;
import com.pridedor.folio.web.rest.portfolio.team.PortfolioTeamMemberEntry;
import com.pridedor.folio.web.rest.portfolio.team.TeamMemberAssignationEntry;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean; besides the four injected collaborators it uses datePickerHelper and jiraService,
 * which are not declared here and so come from AbstractFactory.
 */
@Service
public class PortfolioTeamFactoryImpl extends AbstractFactory implements PortfolioTeamFactory {

    @Autowired
    private ExpenditureFactory expenditureFactory;

    @Autowired
    private ResourceLoadFactory resourceLoadFactory;

    @Autowired
    private PlanService planService;

    @Autowired
    private PositionDao positionDao;

    /**
     * The statistics are fetched before the loop, so a folio shared by several members is queried
     * only once. Each member is then filed under the team role of its position, and the average
     * wage is taken at today's date.
     */
    @Override
    public PortfolioTeamEntry buildTeam(FolioUser user, PortfolioStaff portfolioStaff, Period evaluationPeriod, TempoTeamRoles roles) {
        PortfolioTeamEntry portfolioTeamEntry = new PortfolioTeamEntry(portfolioStaff.getPortfolioId());
        // Left holds each folio's issue statistics from jiraService and right its planned efforts
        // from planService; both maps are keyed by the same folios.
        Pair<Map<Folio, ScopeIssueStats>, Map<Folio, ScopeIssueStats>> issueStats = getIssueEffortStats(user, portfolioStaff);
        Map<Folio, ScopeIssueStats> assignedStats = issueStats.getLeft();
        Map<Folio, ScopeIssueStats> issuePlannedEfforts = issueStats.getRight();
        for (Position teamMember : portfolioStaff.getStaffMembers()) {
            Assignations assignations = portfolioStaff.getAssignations(teamMember.getMember());
            final PortfolioTeamMemberEntry teamMemberEntry = buildTeamMemberEntry(user, teamMember.getId(), assignations, assignedStats, issuePlannedEfforts, portfolioStaff.getCurrencyCode(), roles);
            portfolioTeamEntry.addTeamMemberWithStats(teamMemberEntry, roles.getTeamRole(teamMember.getTeamRoleId()));
        }
        portfolioTeamEntry.setAverageWage(portfolioStaff.getAverageWage(TimeUtils.today()));
        return portfolioTeamEntry;
    }

    /**
     * Builds no issue statistics and no average wage; each member carries timeline allocations for
     * evaluationPeriod and is added without statistics.
     */
    @Override
    public PortfolioTeamEntry buildTeamForTimeLine(FolioUser user, PortfolioStaff portfolioStaff, Period evaluationPeriod, TempoTeamRoles roles) {
        PortfolioTeamEntry portfolioTeamEntry = new PortfolioTeamEntry(portfolioStaff.getPortfolioId());
        for (Position teamMember : portfolioStaff.getStaffMembers()) {
            Assignations assignations = portfolioStaff.getAssignations(teamMember.getMember());
            final PortfolioTeamMemberEntry teamMemberEntry = buildTeamMemberEntryForTimeline(user, teamMember.getId(), assignations, evaluationPeriod);
            portfolioTeamEntry.addTeamMember(teamMemberEntry, roles.getTeamRole(teamMember.getTeamRoleId()));
        }
        return portfolioTeamEntry;
    }

    /**
     * Builds one assignation entry per assignation, in the order Assignations returns them. The
     * folio is the key into both statistics maps, so a folio absent from them passes null on to
     * the assignation builder.
     */
    private PortfolioTeamMemberEntry buildTeamMemberEntry(FolioUser user, Long id, Assignations assignations, Map<Folio, ScopeIssueStats> assignedStats, Map<Folio, ScopeIssueStats> issuePlannedEfforts, String portfolioCurrency, TempoTeamRoles roles) {
        final PortfolioTeamMemberEntry teamMemberEntry = new PortfolioTeamMemberEntry();
        teamMemberEntry.id = id;
        teamMemberEntry.setMember(buildUserEntry(user, assignations.getTeamMember()));
        List<TeamMemberAssignationEntry> assignationEntries = Lists.newArrayList();
        for (Assignation assignation : assignations.getAssignations()) {
            assignationEntries.add(buildAssignationEntry(user, assignation, assignedStats.get(assignation.getFolio()), issuePlannedEfforts.get(assignation.getFolio()), portfolioCurrency, roles));
        }
        teamMemberEntry.addAssignations(assignationEntries);
        return teamMemberEntry;
    }

    /**
     * Sets the same identity fields as buildTeamMemberEntry, but condenses the assignations into
     * timeline period entries instead of per-folio details.
     */
    private PortfolioTeamMemberEntry buildTeamMemberEntryForTimeline(FolioUser user, Long id, Assignations assignations, Period evaluationPeriod) {
        final PortfolioTeamMemberEntry teamMemberEntry = new PortfolioTeamMemberEntry();
        teamMemberEntry.id = id;
        teamMemberEntry.setMember(buildUserEntry(user, assignations.getTeamMember()));
        teamMemberEntry.setAllocations(buildAllocationEntriesForTimeline(user, assignations, evaluationPeriod));
        return teamMemberEntry;
    }

    /**
     * Fills one folio row for a member: identity and role come from the folio and position, money
     * from expenditureFactory, and load from resourceLoadFactory. The two statistics arguments are
     * the folio's entries from getIssueEffortStats.
     */
    private TeamMemberAssignationEntry buildAssignationEntry(FolioUser user, Assignation assignation, ScopeIssueStats assignedStats, ScopeIssueStats issuePlannedEfforts, String portfolioCurrency, TempoTeamRoles roles) {

        final TeamMemberAssignationEntry teamMemberAssignation = new TeamMemberAssignationEntry();

        teamMemberAssignation.folioId = assignation.getFolio().getId();
        teamMemberAssignation.folioName = assignation.getFolio().getName();
        teamMemberAssignation.folioStatus = assignation.getFolio().getStatus();
        teamMemberAssignation.role = roles.getTeamRole(assignation.getPosition().getTeamRoleId()).getName();
        teamMemberAssignation.canEdit = user.canEdit(assignation.getFolio());
        teamMemberAssignation.positionId = assignation.getPosition().getId();
        teamMemberAssignation.deallocationDate = datePickerHelper.parseDateToString(assignation.getDeallocationDate());

        // add current wage
        Wage currentWage = assignation.getPosition().getWageFor(TimeUtils.today());
        // No current wage entry is set when the position has no wage for today. Cost visibility is
        // decided per folio and position and handed to the wage builder, which receives both the
        // folio's and the portfolio's currency codes.
        if (currentWage != null) {
            boolean canSeeSensibleData = user.canSeeCostRates(assignation.getFolio(), assignation.getPosition());
            teamMemberAssignation.setCurrentWage(expenditureFactory.buildWageEntry(user, assignation.getFolio(), currentWage, assignation.getFolio().getCurrencyCode(), portfolioCurrency, true, canSeeSensibleData));
        }

        // add wages
        teamMemberAssignation.addWages(expenditureFactory.buildWageEntries(user, assignation.getFolio(), assignation.getPosition(), portfolioCurrency));

        // add allocations
        teamMemberAssignation.addAllocations(expenditureFactory.buildAllocationEntries(user, assignation.getPosition()));

        // determine status
        teamMemberAssignation.active = currentWage != null && new Period(assignation.getFolio().getStartDate(), assignation.getFolio().getLastActiveDate()).contains(TimeUtils.today());

        // add resource load
        ResourceEffort resourceEffort = assignation.getResourceEffort(TimeUtils.today());
        // Worked hours are taken from the effort as of today, and regular and overtime effort are
        // stored separately.
        WorkedHours totalWorkedHours = resourceEffort.worked();
        teamMemberAssignation.setTotalWorkedHours(totalWorkedHours.getEffort());
        teamMemberAssignation.setTotalOtWorkedHours(totalWorkedHours.getOtEffort());

        teamMemberAssignation.resourceLoad = resourceLoadFactory.getResourceLoad(user, assignation.getFolio(), assignation.getPosition(), assignedStats, issuePlannedEfforts);

        return teamMemberAssignation;

    }

    /**
     * Collects both statistics for each distinct folio across every staff member's assignations.
     * The containsKey check on the first map keeps a folio from being queried twice, and because
     * both maps are written together they end up with the same keys.
     */
    private Pair<Map<Folio, ScopeIssueStats>, Map<Folio, ScopeIssueStats>> getIssueEffortStats(FolioUser user, PortfolioStaff portfolioStaff) {
        Map<Folio, ScopeIssueStats> assignationStats = Maps.newHashMap();
        Map<Folio, ScopeIssueStats> issuesPlannedEfforts = Maps.newHashMap();
        List<String> teamMembers = portfolioStaff.getStaffMembersUserKeys();
        for (String teamMember : teamMembers) {
            Assignations assignations = portfolioStaff.getAssignations(teamMember);
            for (Assignation assignation : assignations.getAssignations()) {
                if (!assignationStats.containsKey(assignation.getFolio())) {
                    assignationStats.put(assignation.getFolio(), jiraService.getScopeIssueStats(user, assignation.getFolio()));
                    // Planned efforts cover the folio's future evaluation period and the members
                    // positionDao reports as assigned to it. An invalid outcome is stored as an
                    // empty ScopeIssueStats, so the folio still gets a value.
                    ServiceOutcome<ScopeIssueStats> issuePlannedEfforts = planService.getIssuePlannedEfforts(user, assignation.getFolio(), assignation.getFolio().getFutureEvaluationPeriod(), positionDao.getAssignedTeamMembers(assignation.getFolio()));
                    issuesPlannedEfforts.put(assignation.getFolio(), issuePlannedEfforts.isValid() ? issuePlannedEfforts.getReturnedValue() : new ScopeIssueStats());
                }
            }
        }
        return Pair.of(assignationStats, issuesPlannedEfforts);
    }

    /**
     * Without the early return for no assignations, the future builder would call
     * splitByAggregatedAllocationPeriods on a null capacity and the worked builder would pass null
     * hours on. Otherwise the future entries come first, and the worked entry, when present, is
     * appended last.
     */
    protected List<PortfolioAllocationEntry> buildAllocationEntriesForTimeline(FolioUser user, Assignations assignations, Period evaluationPeriod) {
        if (assignations.getAssignations().isEmpty())
            return Lists.newArrayList();

        List<PortfolioAllocationEntry> allocationEntries = buildPortfolioFutureAllocationEntry(user, assignations, evaluationPeriod);

        PortfolioAllocationEntry workedAllocationEntry = buildPortfolioWorkedAllocationEntry(user, assignations, evaluationPeriod);
        if (workedAllocationEntry != null) {
            allocationEntries.add(workedAllocationEntry);
        }
        return allocationEntries;
    }

    /**
     * Works only on the part of evaluationPeriod after today, and an invalid remainder yields an
     * empty list. The first assignation's capacity is taken as is and each later one is merged
     * into it, so several folios add up to one capacity before it is split.
     */
    private List<PortfolioAllocationEntry> buildPortfolioFutureAllocationEntry(FolioUser user, Assignations assignations, Period evaluationPeriod) {
        List<PortfolioAllocationEntry> allocationEntries = Lists.newArrayList();
        Period evaluationPeriodAfterToday = evaluationPeriod.after(TimeUtils.today());
        if (evaluationPeriodAfterToday.isValid()) {
            ResourceCapacity resourceCapacity = null;
            for (Assignation assignation : assignations.getAssignations()) {
                final ResourceCapacity assignationCapacity = assignation.getPosition().getCapacity(evaluationPeriodAfterToday, assignation.getFolio());
                if (resourceCapacity == null) {
                    resourceCapacity = assignationCapacity;
                } else {
                    resourceCapacity = resourceCapacity.mergeWith(assignationCapacity);
                }
            }
            // Split the capacity merged over all folio assignments by aggregated allocation periods.
            for (ResourceCapacity capacity : resourceCapacity.splitByAggregatedAllocationPeriods()) {
                allocationEntries.add(buildPortfolioAllocationEntry(user, capacity));
            }
        }
        return allocationEntries;
    }

    /**
     * Covers the part of evaluationPeriod up to today and returns null when that part is invalid.
     * Each assignation adds a per-folio entry with its effort, filter id, ISO flag and sync flag.
     * Its worked hours are passed to merge on the WorkedHours object obtained from the first
     * assignation.
     */
    private PortfolioAllocationEntry buildPortfolioWorkedAllocationEntry(FolioUser user, Assignations assignations, Period evaluationPeriod) {
        PortfolioAllocationEntry workedAllocationEntry = null;
        List<AllocationEntry> folioWorkedAllocations = Lists.newArrayList();
        Period evaluationPeriodUntilToday = evaluationPeriod.until(TimeUtils.today());
        if (evaluationPeriodUntilToday.isValid()) {
            WorkedHours workedHoursInEvaluationPeriod = null;
            for (Assignation assignation : assignations.getAssignations()) {
                final ResourceEffort resourceEffort = assignation.getPosition().getEffort(evaluationPeriodUntilToday, assignation.getFolio());
                AllocationEntry allocationEntry = expenditureFactory.buildAllocationEntry(resourceEffort);
                allocationEntry.folioFilterId = assignation.getFolio().getSavedFilterId();
                allocationEntry.folioIsUsingIso8061 = assignation.getFolio().isUsingIso8061();
                allocationEntry.isSynchedWithJIRA = assignation.getPosition().isSynchedWithJIRA();
                folioWorkedAllocations.add(allocationEntry);
                final WorkedHours worked = resourceEffort.worked();
                if (workedHoursInEvaluationPeriod == null) {
                    workedHoursInEvaluationPeriod = worked;
                } else {
                    workedHoursInEvaluationPeriod.merge(worked);
                }
            }
            // The summary entry takes its dates and total effort from those hours, and the
            // per-folio entries are attached to it.
            workedAllocationEntry = buildPortfolioAllocationEntry(user, workedHoursInEvaluationPeriod);
            workedAllocationEntry.folioAllocations = folioWorkedAllocations;
        }
        return workedAllocationEntry;
    }

    /**
     * Only the dates and the total worked effort are set; weight and capacity stay unset for the
     * worked entry.
     */
    private PortfolioAllocationEntry buildPortfolioAllocationEntry(FolioUser user, WorkedHours workedHours) {
        final PortfolioAllocationEntry allocationEntry = new PortfolioAllocationEntry();
        allocationEntry.startDate = datePickerHelper.parseDateToString(workedHours.getStartDate());
        allocationEntry.endDate = datePickerHelper.parseDateToString(workedHours.getEndDate());
        allocationEntry.worked = workedHours.getTotalEffort();
        return allocationEntry;
    }

    /**
     * Expects capacity to hold at least one allocation, since the dates come from the first one
     * via get(0). The weight sums the percentage terms of all allocations, so two folio
     * allocations of 50 and 30 give 80.
     */
    private PortfolioAllocationEntry buildPortfolioAllocationEntry(FolioUser user, ResourceCapacity capacity) {
        final PortfolioAllocationEntry allocationEntry = new PortfolioAllocationEntry();
        final Allocation allocation = capacity.getAllocations().get(0);
        allocationEntry.startDate = datePickerHelper.parseDateToString(allocation.getStartDate());
        allocationEntry.endDate = datePickerHelper.parseDateToString(allocation.getEndDate());
        allocationEntry.weight = MathUtils.sumOf(AllocationTerm.percentageTermsOf(capacity.getAllocations()));
        allocationEntry.setCapacity(capacity.inHours());
        // Worked hours are filled only when the period starts today or earlier; a period starting
        // tomorrow has none yet.
        if (!allocation.getStartDate().isAfter(TimeUtils.today())) {
            allocationEntry.worked = capacity.worked();
        }

        List<AllocationEntry> folioAllocations = Lists.newArrayList();
        // Builds one timeline entry per folio allocation of this period, in list order.
        for (Allocation folioAllocation : capacity.getAllocations()) {
            AllocationEntry folioAllocationEntry = expenditureFactory.buildAllocationEntryForTimeline(user, folioAllocation);
            folioAllocations.add(folioAllocationEntry);
        }
        allocationEntry.folioAllocations = folioAllocations;
        return allocationEntry;
    }

}
