/*
 * Base for planner CSV importers. validate checks the mapping request and returns only the first
 * problem it finds. importCSV reads the CSV and turns each line into an ImportRow through
 * parseCSVLine. For every mapped column, parseCSVLine looks up the field type, checks the cell and
 * converts it, then writes the value onto the row under the property named by the field key. Bad
 * cells mark the row rejected and update the stats, but rejected rows are still returned.
 * Subclasses supply the concrete row type through createImportRow. validate is not called by
 * importCSV.
 */
package com.pridedor.jira.plan.core.importing;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.importexport.csv.CsvHandlingService;
import com.pridedor.folio.service.importexport.csv.CsvReadException;
import com.pridedor.folio.service.importexport.fields.ImportFieldType;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.folio.web.rest.folio.imports.MappedEntry;
import com.pridedor.jira.plan.core.api.PlannerFieldFactory;
import com.pridedor.jira.plan.core.service.validators.PlanImportValidator;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractPlannerImporter implements PlannerImporter {

    @Autowired
    private PlanImportValidator planImportValidator;

    @Autowired
    private PlannerFieldFactory fieldFactory;

    @Autowired
    private I18nResources i18nResources;

    @Autowired
    private CsvHandlingService csvHandlingService;

    /**
     * With no mapped fields the CSV is not read at all, and an ok outcome with an empty list is
     * returned.
     */
    protected ServiceOutcome<List<ImportRow>> importCSV(String csvToImport, CSVImportMappedEntry csvImportMappedEntry,
                                                        ImportStatsEntry stats) {

        List<ImportRow> rows = Lists.newArrayList();

        if (csvImportMappedEntry.mappedFields != null && !csvImportMappedEntry.mappedFields.isEmpty()) {

            try {
                List<String[]> csvData = csvHandlingService.read(csvToImport, 1);

                // The loop index is the row's position in the list returned by read, and it is
                // passed on to createImportRow.
                for (int i = 0; i < csvData.size(); ++i) {
                    ImportRow row = parseCSVLine(csvData, i, csvImportMappedEntry, stats);
                    // Null comes back only for rows with at most one cell.
                    if (row != null) {
                        rows.add(row);
                    }
                }
            } catch (CsvReadException e) {

                ErrorCollection errors = new SimpleErrorCollection();
                errors.addError(i18nResources.getText("tempo-planning-api.import.failed"),
                        i18nResources.getText("tempo-planning-api.import.failed.to.read.file"),
                        ErrorCollection.Reason.SERVER_ERROR);
                return ServiceOutcomeImpl.from(errors, null);
            }
        }

        return ServiceOutcomeImpl.ok(rows);
    }

    /**
     * The checks run in a fixed order, and the first failure is returned alone. For example, a
     * null csv together with a blank type reports only that the file is required. A blank type
     * reuses that same file-required message.
     */
    protected ErrorCollection validate(ImportMappedEntry importMappedEntry, String csv) {

        if (csv == null) {
            return ErrorCollectionUtils.anErrorMessage(i18nResources.getText("tempo-planning-api.import.file.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (StringUtils.isBlank(importMappedEntry.type)) {
            return ErrorCollectionUtils.anErrorMessage(i18nResources.getText("tempo-planning-api.import.file.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        ErrorCollection errors = planImportValidator.validateDateFormat(importMappedEntry.formatEntry.dateFormat);
        if (errors.hasAnyErrors()) {
            return errors;
        }

        errors = planImportValidator.validateSeparator(importMappedEntry.formatEntry.groupingSeparator, importMappedEntry.formatEntry.decimalSeparator);
        if (errors.hasAnyErrors()) {
            return errors;
        }

        // The mapping is checked last, so date-format and separator errors are reported before a
        // missing mapping.
        if (importMappedEntry.mappedFields == null || importMappedEntry.mappedFields.isEmpty()) {
            return ErrorCollectionUtils.anErrorMessage(i18nResources.getText("tempo-planning-api.import.mapping.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return ErrorCollectionUtils.noErrors();
    }

    private ImportRow parseCSVLine(List<String[]> csvRows, int lineIndex, ImportMappedEntry importMappedEntry, ImportStatsEntry stats) {

        // The cache is new for each line, so within one line a repeated key is looked up in the
        // factory once, but every line looks its keys up again.
        Map<String, ImportFieldType> fieldTypes = new HashMap<>();

        String[] csvRow = csvRows.get(lineIndex);
        // A row with zero or one cell is skipped entirely: it yields no ImportRow and no stats
        // update.
        if (csvRow.length <= 1) { //ignore potentially empty rows
            return null;
        }

        ImportRow row = createImportRow(lineIndex);
        // Each failure branch breaks out of the loop, so a row is rejected at most once here.
        // Fields set before the failure stay on the row.
        for (MappedEntry field : importMappedEntry.mappedFields) {
            if (field.column >= csvRow.length) {
                row.rejected(stats, i18nResources.getText("tempo-planning-api.import.row.length.shorter.than.expected"));
                break;
            }

            String colValue = csvRow[field.column];
            ImportFieldType fieldType = fieldTypes.get(field.key);
            if (fieldType == null) {
                fieldType = fieldFactory.getFieldType(field.key);
                fieldTypes.put(field.key, fieldType);
            }

            try {
                if (fieldType == null) {
                    row.rejected(stats, i18nResources.getText("tempo-planning-api.import.field.type.not.found"));
                    break;
                }

                // The rejection text joins the value and the field name. For example, the value
                // "abc" for field "Hours" gives "<not valid text>: abc. <for field text>: Hours".
                if (!fieldType.isValid(colValue, importMappedEntry.formatEntry)) {
                    row.rejected(stats, i18nResources.getText("tempo-planning-api.import.value.not.valid")
                        + ": " + colValue + ". "
                        + i18nResources.getText("tempo-planning-api.import.for.field")
                        + ": " + field.name);
                    break;
                }

                setImportRowField(importMappedEntry, row, field, colValue, fieldType);

            } catch (Exception e) {
                row.rejected(stats, i18nResources.getText("tempo-planning-api.import.unable.to.convert.value")
                    + ": " + colValue + ". "
                    + i18nResources.getText("tempo-planning-api.import.for.field")
                    + ": " + field.name);
                break;
            }
        }

        return row;
    }

    /**
     * Commons BeanUtils sets the converted value on the property named by field.key. The key must
     * therefore match a writable property of the concrete ImportRow, or the call throws and
     * parseCSVLine rejects the row. Subclasses may override this to store values another way.
     */
    protected void setImportRowField(ImportMappedEntry importMappedEntry, ImportRow row, MappedEntry field, String colValue,
                                     ImportFieldType fieldType) throws Exception {
        PropertyUtils.setProperty(row, field.key, fieldType.convert(colValue, importMappedEntry.formatEntry));
    }

    /**
     * lineIndex is the row's index in the data that was read, counted from zero.
     */
    protected abstract ImportRow createImportRow(int lineIndex);
}
