/*
 * Imports actual revenues from a mapped CSV into a folio. doImport validates the mapping, parses
 * rows with importCSV and marks each valid row as an actual revenue. It then routes the row. A
 * member row with a wage creates a consulting revenue position, plus worked hours if given. A
 * member row with only worked hours adds billable hours to an existing consulting position. Any
 * other row becomes an expense. The touched positions and expenses are built into
 * stats.importedData. getAvailableFields extends the inherited field list with member and custom
 * revenue fields.
 */
package com.pridedor.folio.service.importexport.revenues.actual;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.WorkedHoursService;
import com.pridedor.folio.service.importexport.AbstractExpenseBasedFolioImporter;
import com.pridedor.folio.service.importexport.fields.FieldFactoryImpl;
import com.pridedor.folio.web.rest.folio.AccountEntry;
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
import com.pridedor.team.api.role.TeamRole;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RevenueImporter extends AbstractExpenseBasedFolioImporter {
    @Autowired
    private WorkedHoursService workedHoursService;

    @Override
    public ServiceOutcome<ImportStatsEntry> doImport(FolioUser user, Folio folio, CSVImportMappedEntry csvImportMappedEntry, String csv, TempoTeamRoles roles) {
        // Mapping errors stop the import before any row is parsed and return the errors with a
        // null value.
        ErrorCollection validationResult = validate(user, csvImportMappedEntry, csv);
        if (validationResult.hasAnyErrors()) return ServiceOutcomeImpl.from(validationResult, null);
        // A set, so a position touched by several rows is reported once.
        Set<Position> positionsToAdd = Sets.newHashSet();
        List<Expense> expensesToAdd = Lists.newArrayList();

        ImportStatsEntry stats = new ImportStatsEntry();
        stats.fileName = csvImportMappedEntry.fileName;

        ServiceOutcome<List<ImportRow>> importCsvOutcome = importCSV(user, folio, csv, csvImportMappedEntry, stats);
        if (!importCsvOutcome.isValid()) return ServiceOutcomeImpl.from(importCsvOutcome.getErrorCollection(), null);

        for (ImportRow row : importCsvOutcome.getReturnedValue()) {
            // Rows that are not valid are skipped here and produce nothing.
            if (row.isValid()) {
                // The cast relies on importCSV producing ExpenditureImportRow instances.
                ExpenditureImportRow expenditureImportRow = (ExpenditureImportRow) row;
                expenditureImportRow.setActual(true);
                expenditureImportRow.setRevenue(true);
                // A member row with wage 50 and 8 hours goes to addConsulting, which also records
                // the 8 hours. The same row without a wage updates an existing position. A row
                // with neither is rejected as incomplete.
                if (expenditureImportRow.isPosition()) {
                    Position position = null;
                    if (expenditureImportRow.getWage() != null) {
                        position = addConsulting(user, folio, expenditureImportRow, stats, roles);
                    } else if (expenditureImportRow.getWorkedHours() != null) {
                        position = updateMemberBillableHours(user, folio, expenditureImportRow, stats, roles);
                    } else {
                        row.rejected(stats, user.getI18n().getText("kt.folio.error.member.incomplete"));
                    }
                    if (position != null) {
                        // HashSet.add keeps an existing equal element, so the old entry is removed
                        // first to store the freshly reloaded position with its latest hours.
                        positionsToAdd.remove(position);
                        positionsToAdd.add(position);
                    }
                } else {
                    expenditureImportRow.setRevenue(true);
                    Expense expense = addExpense(user, folio, expenditureImportRow, stats);
                    if (expense != null) {
                        expensesToAdd.add(expense);
                    }
                }
            }
        }

        // Positions and expenses go into one REVENUE collection, and budgetFactory builds the
        // returned entry over the folio's evaluation period.
        Expenditures expenseCollection = new Expenditures(ExpenditureCollectionType.REVENUE)
                .addExpenditures(Lists.newArrayList(positionsToAdd))
                .addExpenditures(expensesToAdd);
        stats.importedData = this.budgetFactory.buildEntry(user, folio, expenseCollection, folio.getEvaluationPeriod(), roles);

        return ServiceOutcomeImpl.ok(stats);
    }

    @Override
    public ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio) {
        // The inherited list is extended in place, so it must be mutable.
        ServiceOutcome<List<FieldEntry>> fieldsOutcome = super.getAvailableFields(user, folio);
        List<FieldEntry> fields = fieldsOutcome.getReturnedValue();
        fields.add(FieldFactoryImpl.buildWageField(user));
        fields.add(FieldFactoryImpl.buildWeightField(user));
        fields.add(FieldFactoryImpl.buildWorkedHours(user));
        fields.add(FieldFactoryImpl.buildOtWorkedHours(user));
        fields.add(FieldFactoryImpl.buildOtRule(user));
        fields.add(FieldFactoryImpl.buildHolidaySchemeIdField(user));
        fields.add(FieldFactoryImpl.buildWorkloadSchemeIdField(user));
        fields.add(FieldFactoryImpl.buildSynchWithJira(user));
        Map<Long, String> customFields = folio.getCustomFieldNames(CustomFieldType.REVENUE);
        customFields.forEach((id, customFieldName) -> {
            // The custom field id, as a string, is the field key and its name is the label.
            fields.add(new FieldEntry(String.valueOf(id), customFieldName));
        });
        // Sorted by FieldEntry's natural order, so the added fields are mixed in with the
        // inherited ones.
        Collections.sort(fields);
        return ServiceOutcomeImpl.ok(fields);
    }

    /**
     * Builds a consulting revenue position from the row and saves it through expenseService with
     * user.sudo(). The row's type selects the team role, whose id serves as both type and
     * teamRoleId. On a save error the first error message rejects the row. On success, any worked
     * hours are added and the position is reloaded so the returned object includes them. Any
     * exception rejects the row and returns null.
     */
    private Position addConsulting(FolioUser user, Folio folio, ExpenditureImportRow row, ImportStatsEntry stats, TempoTeamRoles roles) {
        try {

            PositionEditEntry entry = new PositionEditEntry(user.getI18n());
            entry.times = 1;
            entry.revenue = true;
            entry.actual = row.isActual();
            TeamRole role = roles.getTeamRole(row.getType());
            entry.type = String.valueOf(role.getId());
            entry.teamRoleId = role.getId();
            entry.description = row.getDescription();
            entry.setMember(UserEntry.create(row.getMember(), row.getMember()));
            // Falls back to the member key when no name is given, e.g. member "jdoe" with no name
            // shows "jdoe".
            entry.getMember().displayName = row.getName() != null ? row.getName() : row.getMember();
            entry.reporter = toReporterEntry(user, row);
            entry.setWages(Lists.newArrayList(toWageEntry(user, folio, row)));
            entry.setAllocations(Lists.newArrayList(toAllocationEntry(user, folio, row)));
            entry.customFieldValues = row.getCustomFieldValues();
            entry.isSynchedWithJIRA = row.isSynchedWithJIRA();
            entry.otRule = getRuleByName(row.getOtRule());
            entry.fromImport = true;
            entry.holidayScheme = getHolidaySchemeEntry(row.getHolidaySchemeId());
            entry.workloadScheme = getWorkloadSchemeEntry(row.getWorkloadSchemeId());

            // An account is attached only when the row names one; the other two account fields
            // stay null.
            if(row.getAccount() != null){
                entry.account = AccountEntry.createAccountEntry(row.getAccount(), null, null);
            }

            ServiceOutcome<Position> addConsultingRevenueOutcome = this.expenseService.addConsultingRevenue(user.sudo(), folio, entry);
            if (!addConsultingRevenueOutcome.isValid()) {
                row.rejected(stats, ErrorCollectionUtils.getFirstErrorMessage(addConsultingRevenueOutcome.getErrorCollection()).getOrNull());
                return null;
            }
            Position position = addConsultingRevenueOutcome.getReturnedValue();
            if (row.getWorkedHours() != null) {
                this.workedHoursService.addWorkedHours(user, folio, position.getId(), toWorkedHoursEntry(user, row));
                // Reloaded because addWorkedHours changes stored data that the object returned by
                // the save does not reflect.
                position = this.positionDao.load(folio, position.getId());
            }
            row.imported(stats);
            return position;
        } catch (Exception exception) {
            row.rejected(stats, retrieveErrorMessage(exception));
        }
        return null;
    }

    /**
     * Finds the first consulting position for the member with the row's role in the row's date
     * range and adds the row's hours as billable hours. No match rejects the row with a not-found
     * message; otherwise the position is reloaded and returned. Any exception rejects the row and
     * returns null.
     */
    private Position updateMemberBillableHours(FolioUser user, Folio folio, ExpenditureImportRow row, ImportStatsEntry stats, TempoTeamRoles roles) {
        try {
            Position position = this.positionDao.getFirstConsultingForMemberAsIn(folio, row.getMember(), roles.getTeamRole(row.getType()).getId(), row.getStartDate(), row.getEndDate());
            if (position == null) {
                row.rejected(stats, user.getI18n().getText("kt.folio.error.member.not.found.in.period"));
                return null;
            }
            this.workedHoursService.addBillableHours(user, folio, position.getId(), toWorkedHoursEntry(user, row));
            position = this.positionDao.load(folio, position.getId());
            row.imported(stats);
            return position;
        } catch (Exception exception) {
            row.rejected(stats, retrieveErrorMessage(exception));
        }
        return null;
    }

    /**
     * Looks up an overtime rule by exact name and returns an entry that carries only its id, or
     * null when no rule matches.
     */
    private OTRuleEntry getRuleByName(String name) {
        OTRule otRule = otRuleDao.findByExactName(name);
        if (otRule != null) {
            OTRuleEntry entry = new OTRuleEntry();
            entry.id = otRule.getId();
            return entry;
        } else {
            return null;
        }
    }
}
