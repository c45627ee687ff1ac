/*
 * Builds a CSV export of plan allocations for one or more teams over a date range. export checks
 * and parses the request properties, loads each team, collects the keys that allocations may be
 * assigned to, queries allocations per team, and turns each kept allocation into an
 * AllocationExportRow through a chain of setters that look up users, teams, issues, projects,
 * versions, components and sprints. The rows from every team are joined in request order and
 * passed to the inherited exportToCsv. getHeaderNames and toDataRow override base-class hooks and
 * must list the same 30 columns in the same order.
 */
package com.pridedor.jira.plan.core.export;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.folio.service.ServiceException;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.platform.api.agile.TempoJiraAgileService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.issue.IssueRepository;
import com.pridedor.platform.api.issue.TempoIssue;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.project.TempoProjectComponent;
import com.pridedor.platform.api.project.TempoProjectVersion;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.member.TeamMember;
import com.pridedor.team.api.member.TeamMembership;
import com.pridedor.team.api.role.TeamRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AllocationExportServiceImpl extends AbstractPlannerExporterService {

    private static final Logger logger = Logger.getLogger(AllocationExportServiceImpl.class);

    /**
     * Supplies the localized column headers and the fallback sprint name.
     */
    @Autowired
    protected I18nResources i18nResources;

    @Autowired
    protected TeamService teamService;

    @Autowired
    protected AllocationService allocationService;

    /**
     * Used in three ways: by name for team members, by key for display names and roles, and by key
     * even for unknown users when writing the username column.
     */
    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected IssueRepository issueRepository;

    @Autowired
    protected ProjectRepository projectRepository;

    @Autowired
    protected TempoJiraAgileService tempoJiraAgileService;

    /**
     * Reads the properties "from", "to", "teamIds" and "allPlanTypes". Bad dates and failed member
     * or allocation lookups come back as error outcomes. An empty or unknown team list throws
     * instead. The first failure aborts the whole export, so no partial CSV is produced.
     */
    @Override
    public ServiceOutcome<String> export(TempoUser user, Properties reportParameters) {

        // Both dates are checked before either is built, so the LocalDate constructors below only
        // get strings that DateUtils accepts.
        boolean isDateParsable = DateUtils.isParsableANSIString(reportParameters.getProperty("from"));
        if (!isDateParsable) {
            return ServiceOutcomeImpl.error("From date could not be determined from export url.");
        }
        isDateParsable = DateUtils.isParsableANSIString(reportParameters.getProperty("to"));
        if (!isDateParsable) {
            return ServiceOutcomeImpl.error("To date could not be determined from export url.");
        }

        LocalDate fromDate = new LocalDate(reportParameters.getProperty("from"));
        LocalDate toDate = new LocalDate(reportParameters.getProperty("to"));
        // The pair is read in two ways later. The member lookup treats its end as exclusive, while
        // the allocation query adds a day to make the "to" date inclusive.
        Pair<LocalDate, LocalDate> duration = Pair.of(fromDate, toDate);

        // A property such as "3,7" gives [3, 7]. StringUtils.split drops empty tokens, so ",," or
        // an empty value gives an empty list, and getTeams then rejects it.
        List<Integer> teamIds = commaSeparatedTeamIdsToList(reportParameters.getProperty("teamIds"));

        List<Team> teams = getTeams(teamIds);

        List<AllocationExportRow> dataRows = new ArrayList<>();
        // Teams are handled one at a time and their rows are appended in order. A non-team-scoped
        // allocation for a user who is in two selected teams therefore gives one row per team,
        // each with that team's name and role.
        for (Team team : teams) {

            // The set holds the team's own id as well as its members, so that allocations assigned
            // to the team itself are also matched.
            ServiceOutcome<Collection<String>> teamsAndTeamMembersKeys = getTeamAndTeamMembersKeys(team.getId(), duration);
            if (!teamsAndTeamMembersKeys.isValid()) {
                return ServiceOutcomeImpl.error(teamsAndTeamMembersKeys);
            }

            ServiceOutcome<List<AllocationExportRow>> teamDataRows = getAllocationExportRows(
                    teamsAndTeamMembersKeys.getReturnedValue(), duration, team, reportParameters.getProperty("allPlanTypes"));
            if (!teamDataRows.isValid()) {
                return ServiceOutcomeImpl.error(teamDataRows);
            }
            dataRows.addAll(teamDataRows.get());
        }
        // The true flag is passed to the base class's CSV writer, and the rows are rendered
        // through toDataRow.
        return ServiceOutcomeImpl.ok(exportToCsv(user, dataRows, true));
    }

    /**
     * Each token goes through NumberUtils.createInteger, so a token that is not a number throws
     * NumberFormatException rather than being skipped.
     */
    private static List<Integer> commaSeparatedTeamIdsToList(String commaSeparatedTeamIds) {
        return Arrays
                .stream(StringUtils.split(commaSeparatedTeamIds,","))
                .map(NumberUtils::createInteger)
                .collect(Collectors.toList());
    }

    /**
     * Resolves the ids in order. Unlike the other lookups, a team that can't be loaded throws
     * ServiceException carrying the service's errors instead of returning an error outcome.
     */
    private List<Team> getTeams(List<Integer> teamIds) {
        if (teamIds.isEmpty()) {
            throw new IllegalArgumentException("No teams specified");
        }
        return teamIds
                .stream()
                .map(teamId -> {
                    ServiceOutcome<Team> teamOutcome = teamService.getTeam(teamId);
                    if (!teamOutcome.isValid()) {
                        throw new ServiceException(teamOutcome.getErrorCollection());
                    }
                    return teamOutcome.get();
                })
                .collect(Collectors.toList());
    }

    /**
     * Returns the assignee keys to query: the team id as a string plus one key for each member who
     * was in the team during the period. A Set is used, so duplicate members or keys collapse into
     * one.
     */
    private ServiceOutcome<Collection<String>> getTeamAndTeamMembersKeys(Integer teamId, Pair<LocalDate, LocalDate> duration) {

        // The true argument is passed as-is to the team service. Any invalid outcome is reported
        // with a single generic message, and the service's own errors are dropped.
        ServiceOutcome<Set<TeamMember>> teamMembersOutcome = teamService.getAllTeamMembersInPeriod(teamId, LocalDateRange.withEndExclusive(duration), true);
        if (!teamMembersOutcome.isValid()) {
            return ServiceOutcomeImpl.error("No result found for teamId");
        }
        Set<String> keys = new HashSet<>();
        keys.add(teamId.toString());
        Set<TeamMember> members = new HashSet<>(teamMembersOutcome.get());
        for (TeamMember member : members) {
            // Members are stored by name, but allocations are keyed by user key. A member whose
            // name no longer resolves to a user is added by name so that the match can still be
            // tried.
            TempoUser user = userRepository.getUserByName(member.getMemberName());
            if (user != null) {
                keys.add(user.getKey());
            } else {
                keys.add(member.getMemberName());
            }
        }
        return ServiceOutcomeImpl.ok(keys);
    }

    /**
     * Queries all allocations for the collected keys, including reflected ones, and keeps only
     * those this team should show. One PlanCoreRequestCache is shared by every row of this team
     * for the planned-hours calculation.
     */
    private ServiceOutcome<List<AllocationExportRow>> getAllocationExportRows(Collection<String> teamMembersKeys, Pair<LocalDate, LocalDate> duration, Team team, String allPlanTypes) {

        PlanQuery query = new PlanQuery.Builder()
                .startDate(duration.getLeft())
                .endDate(duration.getRight().plusDays(1)) // backend treats it exclusively
                .assigneeKeys(teamMembersKeys)
                .expandReflections(true)
                .build();
        ServiceOutcome<Set<Allocation>> allocations = allocationService.getAllocations(query);
        if (!allocations.isValid()) {
            return ServiceOutcomeImpl.error(allocations);
        }
        List<AllocationExportRow> rows = Lists.newArrayList();
        PlanCoreRequestCache planCoreRequestCache = new PlanCoreRequestCache();
        for (Allocation allocation : allocations.getReturnedValue()) {
            // Team-scoped allocations are kept only when their scope is this team, so a member's
            // plan scoped to another team is dropped.
            if (allocationHasTeamScope(allocation) && isAllocationInTeamScope(team, allocation)) {
                rows.add(createAllocationExportRow(allocation, planCoreRequestCache, team));
            }
            // Other scopes are kept only when allPlanTypes parses as true, ignoring case. A
            // missing property parses as false. The two conditions can't both hold, so each
            // allocation adds at most one row here.
            if (!allocationHasTeamScope(allocation) && Boolean.parseBoolean(allPlanTypes))
                rows.add(createAllocationExportRow(allocation, planCoreRequestCache, team));
        }
        return ServiceOutcomeImpl.ok(rows);
    }

    private static boolean allocationHasTeamScope(Allocation allocation) {
        return allocation.getScopeType() == ScopeType.TEAM;
    }

    /**
     * Compares the scope id with the team id through ==.
     */
    private static boolean isAllocationInTeamScope(Team team, Allocation allocation) {
        return allocation.getScopeId() == team.getId();
    }

    /**
     * Copies the allocation's own fields first, then fills the assignee, hours, role and team
     * columns. Only the setter for the allocation's plan item type adds project or item details. A
     * failed lookup in one of those setters only logs a warning, and its columns keep the row's
     * defaults.
     */
    AllocationExportRow createAllocationExportRow(Allocation allocation, PlanCoreRequestCache planCoreRequestCache, Team team) {
        AllocationExportRow exportRow = new AllocationExportRow();
        setAllocationData(exportRow, allocation);
        setTeamIdOrUserName(exportRow, allocation);
        setPlannedForDisplayName(exportRow, allocation);
        setPlannedHours(exportRow, allocation, planCoreRequestCache);
        setUserRole(exportRow, allocation, team);
        setTeamName(team, exportRow);
        if (PlanItemType.ISSUE == allocation.getPlanItemType()) {
            setIssueData(exportRow, allocation);
        }
        if (PlanItemType.PROJECT == allocation.getPlanItemType()) {
            setProjectData(exportRow, allocation);
        }
        if (PlanItemType.VERSION == allocation.getPlanItemType()) {
            setVersionData(exportRow, allocation);
        }
        if (PlanItemType.COMPONENT == allocation.getPlanItemType()) {
            setComponentData(exportRow, allocation);
        }
        if (PlanItemType.SPRINT == allocation.getPlanItemType()) {
            setSprintData(exportRow, allocation);
        }
        return exportRow;
    }

    private static void setTeamName(Team team, AllocationExportRow exportRow) {
        exportRow.setTeamName(team.getName());
    }

    /**
     * Sets the role only for user allocations. It takes the user's memberships during the
     * allocation period, picks the first membership in this team whose range overlaps the
     * allocation's inclusive range, and uses that membership's role name. No membership in this
     * team, or none that overlaps, leaves the role unset. An invalid outcome throws a
     * RuntimeException that export doesn't catch.
     */
    private void setUserRole(AllocationExportRow exportRow, Allocation allocation, Team team) {
        if (allocation.getAssigneeType() != AssigneeType.USER) {
            return;
        }
        TempoUser user = userRepository.getUserByKey(allocation.getAssigneeKey());
        ServiceOutcome<Map<Integer, Collection<TeamMembership>>> userMembershipsOutcome =
                teamService.getMembershipsForUserInPeriod(user, allocation.getStartDate(), allocation.getEndDate());
        if (!userMembershipsOutcome.isValid()) {
            throw new RuntimeException("Cannot fetch user memberships");
        }
        Map<Integer, Collection<TeamMembership>> userMemberships = userMembershipsOutcome.get();
        if (!userMemberships.containsKey(team.getId())) {
            return;
        }
        Collection<TeamMembership> membershipsForThisTeam = userMemberships.get(team.getId());
        LocalDateRange allocationDateRange = LocalDateRange.withEndInclusive(
                allocation.getStartDate(),
                allocation.getEndDate());
        // If several memberships overlap the allocation, the iteration order of the collection
        // decides which role is shown.
        Optional<TeamMembership> maybeMembership = membershipsForThisTeam
                .stream()
                .filter(m -> m.getDateRange().intersects(allocationDateRange))
                .findFirst();
        if (!maybeMembership.isPresent()) {
            return;
        }
        TeamMembership membership = maybeMembership.get();
        TeamRole role = membership.getTeamRole();
        exportRow.setUserRole(role.getName());
    }

    /**
     * For team assignees, the key is the team id and is written unchanged. For users, the username
     * is looked up even for unknown users, and the raw key is used only when no user object comes
     * back.
     */
    private void setTeamIdOrUserName(AllocationExportRow exportRow, Allocation allocation) {
        if (allocation.getAssigneeType() == AssigneeType.TEAM) {
            exportRow.setTeamIdOrUserName(allocation.getAssigneeKey());
        } else {
            TempoUser user = userRepository.getUserByKeyEvenWhenUnknown(allocation.getAssigneeKey());
            if (user != null) {
                exportRow.setTeamIdOrUserName(user.getUsername());
            } else {
                exportRow.setTeamIdOrUserName(allocation.getAssigneeKey());
            }
        }
    }

    /**
     * Uses the issue's summary as the item name and its description as the item summary column.
     * The headers list that column as the plan item description.
     */
    private void setIssueData(AllocationExportRow exportRow, Allocation allocation) {
        TempoIssue issue = issueRepository.getIssueObject(allocation.getPlanItemId());
        if (issue != null) {
            exportRow.setProjectKey(issue.getProjectKey());
            exportRow.setPlanItemKey(issue.getKey());
            exportRow.setPlanItemName(issue.getSummary());
            exportRow.setPlanItemSummary(issue.getDescription());
        } else {
            logger.warn("Issue not found when exporting allocation with id: " + allocation.getId());
        }
    }

    private void setSprintData(AllocationExportRow exportRow, Allocation allocation) {
        // Ints.checkedCast throws IllegalArgumentException if the sprint id is outside the int
        // range.
        String sprintName = tempoJiraAgileService.getSprintName(Ints.checkedCast(allocation.getPlanItemId()));
        if (Strings.isNullOrEmpty(sprintName)) {
            // An empty or missing sprint name is replaced by a localized default that is given the
            // sprint id.
            sprintName = i18nResources.getText("tempo-planning-api.export.sprint.default.name", allocation.getPlanItemId());
        }
        exportRow.setPlanItemName(sprintName);
    }

    /**
     * Needs two lookups. If the component's project can't be loaded, none of the columns are set,
     * including the component's name and description.
     */
    private void setComponentData(AllocationExportRow exportRow, Allocation allocation) {

        ServiceOutcome<TempoProjectComponent> componentSO = projectRepository.getComponent(allocation.getPlanItemId());

        if (componentSO.isValid() && componentSO.getReturnedValue() != null) {
            TempoProjectComponent component = componentSO.getReturnedValue();
            long projectId = component.getProjectId();

            ServiceOutcome<TempoProject> projectSO = projectRepository.getProject(projectId);

            if (projectSO.isValid()) {
                exportRow.setProjectKey(projectSO.get().getKey());
                exportRow.setPlanItemName(component.getName());
                exportRow.setPlanItemSummary(component.getDescription());
            } else {
                logger.warn("Could not find project associated with component when exporting allocation with id: " + allocation.getId());
            }
        } else {
            logger.warn("Component not found when exporting allocation with id: " + allocation.getId());
        }
    }

    /**
     * Works like setComponentData but for versions: the project key comes from the version's
     * project, and a failed project lookup leaves the version's name and description unset too.
     */
    private void setVersionData(AllocationExportRow exportRow, Allocation allocation) {
        ServiceOutcome<TempoProjectVersion> versionSO = projectRepository.getVersion(allocation.getPlanItemId());

        if (versionSO.isValid() && versionSO.getReturnedValue() != null) {
            TempoProjectVersion version = versionSO.getReturnedValue();
            long projectId = version.getProjectId();

            ServiceOutcome<TempoProject> project = projectRepository.getProject(projectId);
            if (project.isValid()) {
                exportRow.setProjectKey(project.get().getKey());
                exportRow.setPlanItemName(version.getName());
                exportRow.setPlanItemSummary(version.getDescription());
            } else {
                logger.warn("Could not find project associated with version when exporting allocation with id: " + allocation.getId());
            }
        } else {
            logger.warn("Version not found when exporting allocation with id: " + allocation.getId());
        }
    }

    private void setProjectData(AllocationExportRow exportRow, Allocation allocation) {
        ServiceOutcome<TempoProject> result = projectRepository.getProject(allocation.getPlanItemId());
        if (result.isValid()) {
            exportRow.setProjectKey(result.get().getKey());
            // A project has no separate item key, so its project key fills both the project key
            // and the item key columns.
            exportRow.setPlanItemKey(result.get().getKey());
            exportRow.setPlanItemName(result.get().getName());
            exportRow.setPlanItemSummary(result.get().getDescription());
        } else {
            logger.warn("Project not found when exporting allocation with id: " + allocation.getId());
        }
    }

    private void setPlannedHours(AllocationExportRow exportRow, Allocation allocation, PlanCoreRequestCache planCoreRequestCache) {
        // Dividing by 3600.0 keeps fractions. For example, 27000 allocated seconds export as 7.5
        // hours, not 7.
        exportRow.setPlannedHours(allocationService.getAllocatedSeconds(allocation, planCoreRequestCache) / 3600.0);
    }

    /**
     * Falls back to an empty string for assignee types other than user or team, and for a team
     * that can't be loaded. A user that can't be found shows its raw key.
     */
    private void setPlannedForDisplayName(AllocationExportRow exportRow, Allocation allocation) {
        String displayName = "";
        if (AssigneeType.USER == allocation.getAssigneeType()) {
            TempoUser user = userRepository.getUserByKey(allocation.getAssigneeKey());
            displayName = user != null ? user.getDisplayName() : allocation.getAssigneeKey();
        } else if (AssigneeType.TEAM == allocation.getAssigneeType()) {
            // createInteger returns null only for a null key, which the check below catches. A key
            // that is not numeric throws NumberFormatException instead.
            Integer integerTeamId = NumberUtils.createInteger(allocation.getAssigneeKey());
            if (integerTeamId != null) {
                ServiceOutcome<Team> team = teamService.getTeam(integerTeamId);
                if (team.isValid()) {
                    displayName = team.getReturnedValue().getName();
                }
            }
        }
        exportRow.setAssigneeDisplayName(displayName);
    }

    /**
     * Copies the allocation fields unchanged. The enrichment setters that run after this call only
     * add columns and don't overwrite these ones.
     */
    private static void setAllocationData(AllocationExportRow exportRow, Allocation allocation) {
        exportRow.setAllocationId(allocation.getId());
        exportRow.setPlanItemId(allocation.getPlanItemId());
        exportRow.setPlanItemType(allocation.getPlanItemType());
        exportRow.setDescription(allocation.getDescription());
        exportRow.setAssigneeType(allocation.getAssigneeType());
        exportRow.setCommitment(allocation.getCommitment());
        exportRow.setSecondsPerDay(allocation.getSecondsPerDay());
        exportRow.setIncludeNonWorkingDays(allocation.isIncludeNonWorkingDays());
        exportRow.setStartDate(allocation.getStartDate());
        exportRow.setEndDate(allocation.getEndDate());
        exportRow.setIsRecurring(allocation.isRecurring());
        exportRow.setRecurrenceRule(allocation.getRule());
        exportRow.setRecurrenceEndDate(allocation.getRecurrenceEndDate());
        exportRow.setIsReflected(allocation.isReflected());
        exportRow.setParentId(allocation.getParent());
        exportRow.setScopeType(allocation.getScopeType());
        exportRow.setScopeId(allocation.getScopeId());
        exportRow.setCreatedDate(allocation.getCreatedAt());
        exportRow.setCreatedBy(allocation.getCreatedBy());
        exportRow.setLastUpdatedDate(allocation.getUpdatedAt());
        exportRow.setLastUpdatedBy(allocation.getUpdatedBy());
    }

    /**
     * Each header must stay at the same position as its value in toDataRow. Adding, removing or
     * reordering one without the other shifts every later column in the CSV.
     */
    @Override
    protected List<String> getHeaderNames(TempoUser user) {
        return Lists.newArrayList(
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.planned.for")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.planned.for.type")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.planned.for.key")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.item.type")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.item.project.key")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.item.key")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.item.name")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.item.description")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.summary")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.planned.time.hours")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.commitment")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.hours.per.day")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.includes.non.working.days")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.start.date")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.end.date")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.repeated.plan")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.repeat.frequency")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.repeat.until")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.reflected.plan")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.id")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.parent.plan.id")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.created.date")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.created.by")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.last.plan.update")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.last.updated.by")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.scope.type")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.scope.id")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.plan.item.id")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.team.name")),
                wrapInQuotes(i18nResources.getText("tempo-planning-api.export.user.role"))
        );
    }

    @Override
    protected List<String> toDataRow(AllocationExportRow row, boolean canSeeSensibleData) {
        // Note the order: the plan item summary sits under the item description header, and the
        // allocation's own description sits under the plan summary header.
        return Lists.newArrayList(
                wrapInQuotes(row.getAssigneeDisplayName()),
                wrapInQuotes(row.getAssigneeType()),
                wrapInQuotes(row.getTeamIdOrUserName()),
                wrapInQuotes(row.getPlanItemType()),
                wrapInQuotes(row.getProjectKey()),
                wrapInQuotes(row.getPlanItemKey()),
                wrapInQuotes(row.getPlanItemName()),
                wrapInQuotes(row.getPlanItemSummary()),
                wrapInQuotes(row.getDescription()),
                wrapInQuotes(row.getPlannedHours()),
                wrapInQuotes(row.getCommitment()),
                wrapInQuotes(row.getHoursPerDay()),
                wrapInQuotes(row.getIncludeNonWorkingDays()),
                wrapInQuotes(row.getStart()),
                wrapInQuotes(row.getEnd()),
                wrapInQuotes(row.getIsRecurring()),
                wrapInQuotes(row.getRecurrenceRule()),
                wrapInQuotes(row.getRecurrenceEndDate()),
                wrapInQuotes(row.getIsReflected()),
                wrapInQuotes(row.getAllocationId()),
                wrapInQuotes(row.getParentAllocationId()),
                wrapInQuotes(row.getCreatedDate()),
                wrapInQuotes(row.getCreatedBy()),
                wrapInQuotes(row.getLastUpdatedDate()),
                wrapInQuotes(row.getLastUpdatedBy()),
                wrapInQuotes(row.getScopeType()),
                wrapInQuotes(row.getScopeId()),
                wrapInQuotes(row.getPlanItemId()),
                wrapInQuotes(row.getTeamName()),
                wrapInQuotes(row.getUserRole())
        );
    }

    /**
     * Escapes a value as a quoted CSV field by doubling every embedded double quote. For example,
     * the value 12" board becomes "12"" board", which keeps commas and quotes inside the value
     * from splitting the field.
     */
    private static String wrapInQuotes(final String fieldValue) {
        final String ret = fieldValue.replaceAll("\"", "\"\"");
        return "\"" + ret + "\"";
    }
}
