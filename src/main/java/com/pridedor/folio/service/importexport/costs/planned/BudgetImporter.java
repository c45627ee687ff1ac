/*
 * Imports planned budget lines from a mapped CSV into a folio and lists the columns such an import
 * accepts. doImport validates the mapping, then lets the inherited importCSV parse rows into a
 * shared ImportStatsEntry. Each valid row becomes either a team position through addPosition or an
 * expense through addExpense. Positions and expenses are gathered into one BUDGET Expenditures
 * collection and built into the stats over the folio's period. getAvailableFields adds effort,
 * wage, weight and worked-hours fields, plus the ACTUAL and TEAM custom fields, to the inherited
 * list.
 */
package com.pridedor.folio.service.importexport.costs.planned;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.importexport.AbstractExpenseBasedFolioImporter;
import com.pridedor.folio.service.importexport.fields.FieldFactoryImpl;
import com.pridedor.folio.web.rest.folio.ExpenditureImportRow;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class BudgetImporter extends AbstractExpenseBasedFolioImporter {

    public BudgetImporter() {
        // Spring
    }

    @Override
    public ServiceOutcome<ImportStatsEntry> doImport(FolioUser user, Folio folio, CSVImportMappedEntry csvImportMappedEntry, String csv, TempoTeamRoles roles) {
        // Validation comes first, so a bad mapping or CSV returns its errors before anything is
        // parsed.
        ErrorCollection validationResult = validate(user, csvImportMappedEntry, csv);

        if (validationResult.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(validationResult, null);
        }
        List<Position> positionsToAdd = Lists.newArrayList();
        List<Expense> expensesToAdd = Lists.newArrayList();
        ImportStatsEntry stats = new ImportStatsEntry();
        // The stats carry the file name and are passed to importCSV, addPosition and addExpense
        // throughout the run.
        stats.fileName = csvImportMappedEntry.fileName;

        ServiceOutcome<List<ImportRow>> importCsvOutcome = importCSV(user, folio, csv, csvImportMappedEntry, stats);

        if (!importCsvOutcome.isValid()) {
            return ServiceOutcomeImpl.from(importCsvOutcome.getErrorCollection(), null);
        } else {
            List<ImportRow> returnedValue = importCsvOutcome.getReturnedValue();

            for (ImportRow row : returnedValue) {
                // Only valid rows are imported, and the cast relies on importCSV yielding
                // ExpenditureImportRow instances.
                if (row.isValid()) {
                    ExpenditureImportRow expenditureImportRow = (ExpenditureImportRow) row;
                    // Creating a position needs the team roles, while other rows become plain
                    // expenses. Unlike the actual import, rows linked to issues are not skipped
                    // here.
                    if (expenditureImportRow.isPosition()) {
                        Position position = addPosition(user, folio, expenditureImportRow, stats, roles);
                        // A null result leaves the row out of the built entry.
                        if (position != null) {
                            positionsToAdd.add(position);
                        }
                    } else {
                        Expense expense = addExpense(user, folio, expenditureImportRow, stats);
                        if (expense != null) {
                            expensesToAdd.add(expense);
                        }
                    }
                }
            }
            // Positions are added to the collection before expenses.
            Expenditures expenseCollection = new Expenditures(ExpenditureCollectionType.BUDGET).addExpenditures(positionsToAdd).addExpenditures(expensesToAdd);
            // Budget imports use the folio's period, whereas actual imports use its evaluation
            // period.
            stats.importedData = budgetFactory.buildEntry(user, folio, expenseCollection, folio.getPeriod(), roles);
        }
        return ServiceOutcomeImpl.ok(stats);
    }

    @Override
    public ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio) {
        ServiceOutcome<List<FieldEntry>> fieldsOutcome = super.getAvailableFields(user, folio);

        List<FieldEntry> fields = fieldsOutcome.getReturnedValue();
        fields.add(FieldFactoryImpl.buildEffortField(user));
        fields.add(FieldFactoryImpl.buildWageField(user));
        fields.add(FieldFactoryImpl.buildWeightField(user));
        fields.add(FieldFactoryImpl.buildWorkedHours(user));

        // Custom fields for both actual expenses and team positions
        Map<Long, String> customFields = folio.getCustomFieldNames(CustomFieldType.ACTUAL);
        // If an id is present in both types, putAll keeps the TEAM name for it.
        customFields.putAll(folio.getCustomFieldNames(CustomFieldType.TEAM));

        customFields.forEach(
                (id, customFieldName) -> fields.add(new FieldEntry(String.valueOf(id), customFieldName))
        );
        // Sorting after every addition places the new fields within the inherited list by
        // FieldEntry's natural order.
        Collections.sort(fields);
        return ServiceOutcomeImpl.ok(fields);
    }

}
