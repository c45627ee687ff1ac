/*
 * Imports team members from a mapped CSV into a folio. It checks the mapping and reads the rows,
 * then groups the valid rows by their member column into TeamMemberImportData buckets. For each
 * bucket, addMember either reuses the member's existing position or creates a new one from the
 * first wage row and the optional first allocation row. It then adds the remaining wages and
 * allocations and all the worked hours, one row at a time. Each row's outcome is recorded in one
 * shared ImportStatsEntry, and the resulting positions are turned into the team view returned in
 * the stats.
 */
package com.pridedor.folio.service.importexport.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.WorkingScheduleFactory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.AllocationService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.api.WageService;
import com.pridedor.folio.service.api.WorkedHoursService;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.folio.service.importexport.AbstractExpenseBasedFolioImporter;
import com.pridedor.folio.service.importexport.fields.FieldFactoryImpl;
import com.pridedor.folio.service.schedule.ScheduleSchemeProvider;
import com.pridedor.folio.service.team.TeamFactory;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.ExpenditureImportRow;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.OTRuleEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.folio.web.rest.folio.workedhours.WorkedHoursEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;
import com.pridedor.team.api.role.TeamRole;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The positionDao and otRuleDao used below, along with the row-to-entry converters, are inherited
 * from AbstractExpenseBasedFolioImporter.
 */
@Service
public class TeamImporter extends AbstractExpenseBasedFolioImporter {

    @Autowired
    private TeamFactory teamFactory;

    @Autowired
    private TeamService teamService;

    @Autowired
    private WorkedHoursService workedHoursService;

    @Autowired
    private WageService wageService;

    @Autowired
    private AllocationService allocationService;

    /**
     * Entries for reused positions are evicted here, so that later reads of that position go back
     * to storage.
     */
    @Autowired
    private CachedPosition positionsCache;

    @Autowired
    private ScheduleSchemeProvider scheduleSchemeProvider;

    /**
     * Mapping or CSV errors are returned as an outcome with errors and a null value. Problems with
     * single rows or members never fail the call; they are only counted in the stats.
     */
    @Override
    public ServiceOutcome<ImportStatsEntry> doImport(FolioUser user, final Folio folio, final CSVImportMappedEntry csvImportMappedEntry, final String csv, final TempoTeamRoles roles) {
        // Validation failures return before any CSV parsing happens.
        ErrorCollection validationResult = validate(user, csvImportMappedEntry, csv);
        if(validationResult.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(validationResult, null);
        }
        // Use set here because same member might appear in many rows
        Set<Position> positionsToAdd = Sets.newHashSet();
        ImportStatsEntry stats = new ImportStatsEntry();
        stats.fileName = csvImportMappedEntry.fileName;
        ServiceOutcome<List<ImportRow>> importOutcome;
        // Keyed by the raw member string. For example, rows for alice, bob and alice give two
        // buckets, and alice's bucket holds two rows.
        Map<String, TeamMemberImportData> importRowsByMember = Maps.newHashMap();
        // Read CSV rows
        importOutcome = importCSV(user, folio, csv, csvImportMappedEntry, stats);
        if (!importOutcome.isValid()) {
            return ServiceOutcomeImpl.from(importOutcome.getErrorCollection(), null);
        }
        // Split CSV rows by Member
        for (ImportRow row : importOutcome.getReturnedValue()) {
            // Invalid rows are dropped here. The cast relies on importCSV producing
            // ExpenditureImportRow instances for this importer.
            if (row.isValid()) {
                ExpenditureImportRow expenditureImportRow = (ExpenditureImportRow) row;
                if (!importRowsByMember.containsKey(expenditureImportRow.getMember())) {
                    importRowsByMember.put(
                            expenditureImportRow.getMember(),
                            new TeamMemberImportData(expenditureImportRow.getMember())
                    );
                }
                // The bucket's member always equals the row's member here, so the mismatch check
                // in addDataRow does not trigger.
                importRowsByMember.get(expenditureImportRow.getMember()).addDataRow(expenditureImportRow);
            }
        }
        for (TeamMemberImportData teamMemberImportData : importRowsByMember.values()) {
            if (teamMemberImportData.isValid()) {
                final Position position = addMember(user, folio, teamMemberImportData, stats, roles);
                // A null result means every row of this member has already been marked rejected
                // inside addMember.
                if (position != null) {
                    // Don't use positionsToAdd.add, it doesn't update the item if it already existed
                    // in the list
                    positionsToAdd.remove(position);
                    positionsToAdd.add(position);
                }
            }
        }
        // The positions are wrapped as an ACTUAL expenditure collection. Their order comes from a
        // HashSet and is therefore unspecified.
        Expenditures expenseCollection = new Expenditures(ExpenditureCollectionType.ACTUAL).addExpenditures(Lists.newArrayList(positionsToAdd));

        // Builds the team view over the folio's whole period, so the response shows resource load
        // for the imported positions.
        stats.importedData = teamFactory.buildTeamEntryWithResourceLoad(
                user, folio, expenseCollection, folio.getPeriod(), roles
        );
        return ServiceOutcomeImpl.ok(stats);
    }

    /**
     * Lists the fixed team columns plus the folio's TEAM custom fields, then sorts all of them by
     * FieldEntry's natural order.
     */
    @Override
    public ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio) {
        List<FieldEntry> fields = Lists.newArrayList();
        fields.add(FieldFactoryImpl.buildCategoryField(user));
        fields.add(FieldFactoryImpl.buildTypeField(user));
        fields.add(FieldFactoryImpl.buildMemberField(user));
        fields.add(FieldFactoryImpl.buildNameField(user));
        fields.add(FieldFactoryImpl.buildDescriptionField(user));
        fields.add(FieldFactoryImpl.buildWageField(user));
        fields.add(FieldFactoryImpl.buildWeightField(user));
        fields.add(FieldFactoryImpl.buildEffortField(user));
        fields.add(FieldFactoryImpl.buildWorkedHours(user));
        fields.add(FieldFactoryImpl.buildOtWorkedHours(user));
        fields.add(FieldFactoryImpl.buildOtRule(user));
        fields.add(FieldFactoryImpl.buildHolidaySchemeIdField(user));
        fields.add(FieldFactoryImpl.buildWorkloadSchemeIdField(user));
        fields.add(FieldFactoryImpl.buildStartDateField(user));
        fields.add(FieldFactoryImpl.buildEndDateField(user));
        fields.add(FieldFactoryImpl.buildReporterField(user));
        fields.add(FieldFactoryImpl.buildSynchWithJira(user));
        Map<Long, String> customFields = folio.getCustomFieldNames(CustomFieldType.TEAM);
        // A custom field is mapped by its numeric id turned into a string, with its name as the
        // label.
        customFields.forEach((id, customFieldName) -> fields.add(new FieldEntry(String.valueOf(id), customFieldName)));
        Collections.sort(fields);
        return ServiceOutcomeImpl.ok(fields);
    }

    @Override
    protected WageEntry toWageEntry(FolioUser user, Folio folio, ExpenditureImportRow row) {
        // Team wages are imported without an end date
        WageEntry entry = super.toWageEntry(user, folio, row);
        entry.endDate = null;
        return entry;
    }


    /**
     * Returns the member's position with every extra row applied, or null when the member could
     * not be found or created. In the null case, all of the member's rows are rejected with one
     * shared message.
     */
    private Position addMember(FolioUser user, Folio folio, TeamMemberImportData teamMemberImportData, ImportStatsEntry stats, TempoTeamRoles roles) {
        // Copies are taken into queues so that polling the first rows to create the position
        // leaves only the rows still to add in the loops below.
        Queue<ImportRow> wageRows = Lists.newLinkedList(teamMemberImportData.getWageData());
        Queue<ImportRow> allocationRows = Lists.newLinkedList(teamMemberImportData.getAllocationData());
        Position position;
        try {
            // Get existing position if any
            position = !teamMemberImportData.isUnassigned() ?
                    positionDao.getMember(folio, teamMemberImportData.getMember(), true) :
                    null;
            // When an existing position is found, nothing is polled, so all of its wage and
            // allocation rows are added by the loops below.
            if (position != null) { // Force fresh query
                positionsCache.remove(position.getId());
            } else {
                // A new position needs a wage. If the member has no wage rows, all of its rows are
                // rejected with the translated "no wage" message.
                ExpenditureImportRow firstWageRow = (ExpenditureImportRow) wageRows.poll();
                if(firstWageRow == null) {
                    teamMemberImportData.rejected(stats, user.getI18n().getText("tempo-planning-api.importer.no.wage.for", teamMemberImportData.getMember()));
                    return null;
                }
                // An allocation is optional here; when there are no allocation rows this is null
                // and the position is created without one.
                ExpenditureImportRow firstAllocationRow = (ExpenditureImportRow) allocationRows.poll();
                // Compile Team section with the member, the wage and the first allocation row
                WageEntry firstWageEntry = toWageEntry(user, folio, firstWageRow);
                PositionEditEntry entry = new PositionEditEntry(user.getI18n());
                // The wage list is non-empty at this point because a wage row was just polled, so
                // the member info comes from that same first wage row.
                ExpenditureImportRow memberInfoRow = teamMemberImportData.getMemberInfo();
                // The role is resolved from the row's type column, and its name and id are both
                // copied into the entry.
                TeamRole role = roles.getTeamRole(memberInfoRow.getType());
                entry.times = 1;
                entry.actual = true;
                entry.revenue = false;
                entry.type = role.getName();
                entry.teamRoleId = role.getId();
                entry.description = memberInfoRow.getDescription();
                entry.setMember(UserEntry.create(teamMemberImportData.getMember(), teamMemberImportData.getMember()));
                // The display name falls back to the member column when the name column is null.
                entry.getMember().displayName = memberInfoRow.getName() != null ? memberInfoRow.getName() : memberInfoRow.getMember();
                entry.reporter = toReporterEntry(user, memberInfoRow.getReporter());
                entry.setWages(Lists.newArrayList(firstWageEntry));
                entry.customFieldValues = memberInfoRow.getCustomFieldValues();
                entry.isSynchedWithJIRA = memberInfoRow.isSynchedWithJIRA();
                // Gives null when the rule name is empty or no rule matches it exactly, which
                // leaves the position without an OT rule.
                entry.otRule = getRuleByName(memberInfoRow.getOtRule());
                entry.fromImport = true;
                // The FOLIO_DEFAULT id is used as given. Any other id is kept only if the provider
                // finds that scheme in the folio; otherwise the entry's scheme is null.
                if (WorkingScheduleFactory.FOLIO_DEFAULT.equals(memberInfoRow.getHolidaySchemeId())) {
                    entry.holidayScheme = new HolidaySchemeEntry(WorkingScheduleFactory.FOLIO_DEFAULT, false);
                } else {
                    Maybe<HolidayScheme> holidayScheme = scheduleSchemeProvider.getHolidayScheme(folio, memberInfoRow.getHolidaySchemeId());
                    entry.holidayScheme = holidayScheme.isDefined() ? new HolidaySchemeEntry(memberInfoRow.getHolidaySchemeId(), false) : null;
                }
                if (WorkingScheduleFactory.FOLIO_DEFAULT.equals(memberInfoRow.getWorkloadSchemeId())) {
                    entry.workloadScheme = new WorkloadSchemeEntry(WorkingScheduleFactory.FOLIO_DEFAULT, false);
                } else {
                    Maybe<WorkloadScheme> workloadScheme = scheduleSchemeProvider.getWorkloadScheme(folio, memberInfoRow.getWorkloadSchemeId());
                    entry.workloadScheme = workloadScheme.isDefined() ? new WorkloadSchemeEntry(memberInfoRow.getWorkloadSchemeId(), false) : null;
                }
                if (firstAllocationRow != null) {
                    // The first allocation is built with the member's holiday and workload scheme
                    // ids. Later allocations use the shorter converter.
                    AllocationEntry firstAllocationEntry = toAllocationEntry(user, folio, firstAllocationRow, teamMemberImportData.getMember(), memberInfoRow.getHolidaySchemeId(), memberInfoRow.getWorkloadSchemeId());
                    entry.setAllocations(Lists.newArrayList(firstAllocationEntry));
                }
                // Add member and first wage
                ServiceOutcome<Position> addMemberOutcome = teamService.addMember(user, folio, entry);
                if (!addMemberOutcome.isValid()) {
                    // The rejection text is the first error message, or null when the collection
                    // has none.
                    teamMemberImportData.rejected(stats, ErrorCollectionUtils.getFirstErrorMessage(addMemberOutcome.getErrorCollection()).getOrNull());
                    return null;
                } else {
                    position = addMemberOutcome.getReturnedValue();
                    // The first wage and allocation rows are marked imported only after the
                    // creation succeeds.
                    firstWageRow.imported(stats);
                    if (firstAllocationRow != null) {
                        firstAllocationRow.imported(stats);
                    }
                }
            }
        } catch (Exception exception) {
            teamMemberImportData.rejected(stats, retrieveErrorMessage(exception));
            return null;
        }
        // Add remaining wage rows
        while (wageRows.peek() != null) {
            importWage(user, folio, position, (ExpenditureImportRow)wageRows.poll(), stats);
        }
        // Add remaining allocation rows
        while (allocationRows.peek() != null) {
            importAllocation(user, folio, position, (ExpenditureImportRow)allocationRows.poll(), stats);
        }
        // Import worked hours
        for (ImportRow workedHoursRow : teamMemberImportData.getWorkedHoursData()) {
            importWorkedHours(user, folio, position, (ExpenditureImportRow) workedHoursRow, stats);
        }

        return position;
    }

    /**
     * Creates the worked hours through the service. On success it also adds them to the in-memory
     * position, which keeps the team view built in doImport up to date.
     */
    private void importWorkedHours(FolioUser user, Folio folio, Position position, ExpenditureImportRow workedHoursRow, ImportStatsEntry stats) {
        importExtraDataRow(user, folio, position, workedHoursRow, stats, new TeamImportOperation() {
            @Override
            public void doImport(FolioUser user, Folio folio, Position position, ExpenditureImportRow dataRow) {
                WorkedHoursEntry workedHoursEntry = toWorkedHoursEntry(user, dataRow);
                ServiceOutcome<WorkedHours> workedHours = workedHoursService.createWorkedHours(user, folio, position, workedHoursEntry);
                if (workedHours.isValid()) {
                    position.addWorkedHours(workedHours.getReturnedValue());
                    workedHoursRow.imported(stats);
                } else {
                    // A rejected row is not marked imported, because only the success path
                    // counts the row as imported.
                    workedHoursRow.rejected(stats, ErrorCollectionUtils.getFirstErrorMessage(workedHours.getErrorCollection()).getOrNull());
                }
            }
        });
    }

    /**
     * Adds the allocation through the service and records the row as imported or rejected
     * according to the outcome.
     */
    private void importAllocation(FolioUser user, Folio folio, final Position position, ExpenditureImportRow allocationRow, ImportStatsEntry stats) {
        importExtraDataRow(user, folio, position, allocationRow, stats, new TeamImportOperation() {
            @Override
            public void doImport(FolioUser user, Folio folio, Position position, ExpenditureImportRow dataRow) {
                AllocationEntry allocationEntry = toAllocationEntry(user, folio, dataRow);
                ServiceOutcome<Boolean> allocationOutcome = allocationService.addAllocation(user, folio, position, allocationEntry);
                if (!allocationOutcome.isValid()) {
                    allocationRow.rejected(stats, ErrorCollectionUtils.getFirstErrorMessage(allocationOutcome.getErrorCollection()).getOrNull());
                } else {
                    allocationRow.imported(stats);
                }
            }
        });
    }

    /**
     * Adds a later wage, which has no end date because of the toWageEntry override, through the
     * service. It also updates the in-memory position when the service accepts the wage.
     */
    private void importWage(FolioUser user, Folio folio, final Position position, ExpenditureImportRow wageRow, ImportStatsEntry stats) {
        importExtraDataRow(user, folio, position, wageRow, stats, new TeamImportOperation() {
            @Override
            public void doImport(FolioUser user, Folio folio, Position position, ExpenditureImportRow dataRow) {
                WageEntry wageEntry = toWageEntry(user, folio, dataRow);
                ServiceOutcome<Wage> wage = wageService.addWage(user, folio, position, wageEntry);
                if (wage.isValid()) {
                    position.addWage(wage.getReturnedValue());
                    wageRow.imported(stats);
                } else {
                    wageRow.rejected(stats, ErrorCollectionUtils.getFirstErrorMessage(wage.getErrorCollection()).getOrNull());
                }
            }
        });
    }

    /**
     * Runs one row's operation and turns any exception into a rejection of that row only, with the
     * extracted message.
     */
    private void importExtraDataRow(FolioUser user, Folio folio, Position position, ExpenditureImportRow importRow, ImportStatsEntry stats, TeamImportOperation importOperation) {
        try {
            importOperation.doImport(user, folio, position, importRow);
        }
        catch (Exception exception) {
            importRow.rejected(stats, retrieveErrorMessage(exception));
        }
    }

    /**
     * Looks up an OT rule by its exact name and returns an entry that carries only the rule's id,
     * or null.
     */
    private OTRuleEntry getRuleByName(String name) {
        if (!StringUtils.isEmpty(name)) {
            OTRule otRule = otRuleDao.findByExactName(name);
            if (otRule != null) {
                OTRuleEntry entry = new OTRuleEntry();
                entry.id = otRule.getId();
                return entry;
            }
        }
        return null;
    }

}
