/*
 * Imports actual expenses from a mapped CSV into a folio and lists the columns such an import
 * accepts. doImport validates the mapping and text, then lets the inherited importCSV parse rows
 * while filling an ImportStatsEntry. It turns each valid row that is not tied to an issue into an
 * actual Expense through addExpense. The created expenses are wrapped in an ACTUAL Expenditures
 * collection and built into the returned stats over the folio's evaluation period.
 * getAvailableFields extends the inherited field list with the issue field and the folio's ACTUAL
 * custom fields.
 */
package com.pridedor.folio.service.importexport.costs.actual;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.opensymphony.util.TextUtils;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.configuration.ApplicationSettings;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActualImporter extends AbstractExpenseBasedFolioImporter {

    @Autowired
    private ApplicationSettings applicationProperties;

    public ActualImporter() {
        // Spring
    }

    @Override
    public ServiceOutcome<ImportStatsEntry> doImport(FolioUser user, Folio folio, CSVImportMappedEntry csvImportMappedEntry, String csv, TempoTeamRoles roles) {
        // Validation runs before any parsing, so a bad mapping or CSV ends the import with its
        // errors and no stats.
        ErrorCollection validationResult = validate(user, csvImportMappedEntry, csv);

        if (validationResult.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(validationResult, null);
        }
        List<Expense> addedExpenses = Lists.newArrayList();
        // This one stats object is passed to importCSV, skipped and addExpense for the whole run,
        // and it is what the caller receives on success.
        ImportStatsEntry stats = new ImportStatsEntry();
        stats.fileName = csvImportMappedEntry.fileName;

        ServiceOutcome<List<ImportRow>> importCsvOutcome = importCSV(user, folio, csv, csvImportMappedEntry, stats);

        if (!importCsvOutcome.isValid()) {
            return ServiceOutcomeImpl.from(importCsvOutcome.getErrorCollection(), null);
        } else {
            List<ImportRow> returnedValue = importCsvOutcome.getReturnedValue();

            for (ImportRow row : returnedValue) {
                // Rows that failed parsing are passed over. The cast assumes importCSV yields
                // ExpenditureImportRow instances for this importer.
                if (row.isValid()) {
                    ExpenditureImportRow expenditureImportRow = (ExpenditureImportRow) row;
                    // A row linked to an issue is not created. It is recorded as skipped with a
                    // localized message that carries the HTML-encoded row name, the issue link
                    // built from the base URL, and the issue value.
                    boolean isCreatableErrorHit = expenditureImportRow.isIssueExpense() && expenditureImportRow.isIssueExpense();
                    if (isCreatableErrorHit) {
                        expenditureImportRow.skipped(
                                stats,
                                user.getI18n().getText(
                                        "kt.folio.import.issue.expense.skipped",
                                        TextUtils.htmlEncode(expenditureImportRow.getName()),
                                        expenditureImportRow.getIssueUrl(applicationProperties.getBaseUrl()),
                                        expenditureImportRow.getIssue()
                                )

                        );
                    } else {
                        // The row is flagged as actual before addExpense builds the expense from
                        // it.
                        expenditureImportRow.setActual(true);
                        Expense expense = addExpense(user, folio, expenditureImportRow, stats);
                        // addExpense can return null, and such rows are not collected, so
                        // importedData only reflects expenses that were returned.
                        if (expense != null) {
                            addedExpenses.add(expense);
                        }
                    }
                }
            }
            Expenditures expenseCollection = new Expenditures(ExpenditureCollectionType.ACTUAL).addExpenditures(addedExpenses);
            // Actual imports are built over the folio's evaluation period, while the budget
            // importer uses the folio's period.
            stats.importedData = budgetFactory.buildEntry(user, folio, expenseCollection, folio.getEvaluationPeriod(), roles);
        }
        // Even when every row is skipped or invalid, the outcome is ok and the stats describe what
        // happened.
        return ServiceOutcomeImpl.ok(stats);
    }

    @Override
    public ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio) {
        // The inherited field list is reused and extended in place.
        ServiceOutcome<List<FieldEntry>> fieldsOutcome = super.getAvailableFields(user, folio);

        List<FieldEntry> fields = fieldsOutcome.getReturnedValue();
        fields.add(FieldFactoryImpl.buildIssueField(user));

        // Custom fields for actual expenses
        Map<Long, String> customFields = folio.getCustomFieldNames(CustomFieldType.ACTUAL);
        // Each ACTUAL custom field is offered under its id as a string. For example, id 42 named
        // Vendor becomes a field "42" labelled Vendor.
        customFields.forEach(
                (id, customFieldName) -> fields.add(new FieldEntry(String.valueOf(id), customFieldName))
        );
        // Sorting after all additions places the issue field and the custom fields among the
        // inherited fields by FieldEntry's natural ordering.
        Collections.sort(fields);
        return ServiceOutcomeImpl.ok(fields);
    }

}
