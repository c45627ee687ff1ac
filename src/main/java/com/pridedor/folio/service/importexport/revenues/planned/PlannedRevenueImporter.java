/*
 * Imports planned revenues from a mapped CSV. doImport validates the mapping, parses the text into
 * rows, marks each valid row as revenue and turns it into either a position or an expense. It then
 * builds an import entry over the folio's period from one planned collection holding both kinds.
 * An ImportStatsEntry is passed through the parse and the add calls and returned as the result.
 * getAvailableFields extends the inherited field list with effort, wage, weight and worked-hours
 * fields plus the folio's revenue custom fields.
 */
package com.pridedor.folio.service.importexport.revenues.planned;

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
public class PlannedRevenueImporter extends AbstractExpenseBasedFolioImporter {
    @Override
    public ServiceOutcome<ImportStatsEntry> doImport(final FolioUser user, final Folio folio, final CSVImportMappedEntry csvImportMappedEntry, final String csv, final TempoTeamRoles roles) {
        // Validation runs before any parsing; on any error the outcome carries the errors with a
        // null value and nothing is built.
        ErrorCollection validationResult = validate(user, csvImportMappedEntry, csv);
        if (validationResult.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(validationResult, null);
        }
        List<Position> positionsToAdd = Lists.newArrayList();
        List<Expense> expensesToAdd = Lists.newArrayList();
        final ImportStatsEntry stats = new ImportStatsEntry();
        stats.fileName = csvImportMappedEntry.fileName;

        // Parsing can fail as a whole, in which case its errors are returned and none of the rows
        // are used.
        final ServiceOutcome<List<ImportRow>> importCsvOutcome = importCSV(user, folio, csv, csvImportMappedEntry, stats);
        if (!importCsvOutcome.isValid()) {
            return ServiceOutcomeImpl.from(importCsvOutcome.getErrorCollection(), null);
        }

        for (ImportRow row : importCsvOutcome.getReturnedValue()) {
            if (row.isValid()) {
                // The cast assumes every row produced for this importer is an
                // ExpenditureImportRow; any other subtype would throw ClassCastException. Rows
                // failing isValid are skipped by the check above.
                ExpenditureImportRow expenditureImportRow = (ExpenditureImportRow) row;
                // The flag is set before the add calls, so they receive a row already marked as
                // revenue.
                expenditureImportRow.setRevenue(true);
                if (expenditureImportRow.isPosition()) {
                    Position position = addPosition(user, folio, expenditureImportRow, stats, roles);
                    // A null result means the row yielded no position, and it is left out of the
                    // collection.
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
        // Both lists go into one PLANNED collection, positions first, then expenses.
        final Expenditures expenseCollection = new Expenditures(ExpenditureCollectionType.PLANNED)
                .addExpenditures(positionsToAdd)
                .addExpenditures(expensesToAdd);
        stats.importedData = budgetFactory.buildEntry(user, folio, expenseCollection, folio.getPeriod(), roles);
        return ServiceOutcomeImpl.ok(stats);
    }

    @Override
    public ServiceOutcome<List<FieldEntry>> getAvailableFields(final FolioUser user, final Folio folio) {
        final ServiceOutcome<List<FieldEntry>> fieldsOutcome = super.getAvailableFields(user, folio);
        final List<FieldEntry> fields = fieldsOutcome.getReturnedValue();

        // The parent's list is added to in place, so it must be mutable. The insertion order does
        // not matter because the list is sorted by FieldEntry's natural order before returning.
        fields.add(FieldFactoryImpl.buildEffortField(user));
        fields.add(FieldFactoryImpl.buildWageField(user));
        fields.add(FieldFactoryImpl.buildWeightField(user));
        fields.add(FieldFactoryImpl.buildWorkedHours(user));

        final Map<Long, String> customFields = folio.getCustomFieldNames(CustomFieldType.REVENUE);
        // Each revenue custom field is offered under its id as text, so id 42 becomes key "42",
        // with the field name as label.
        customFields.forEach((id, customFieldName) -> fields.add(new FieldEntry(String.valueOf(id), customFieldName)));

        Collections.sort(fields);

        return ServiceOutcomeImpl.ok(fields);
    }
}
