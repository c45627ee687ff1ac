/*
 * Turns a CSV string into a list of typed import rows by copying mapped columns onto row bean
 * properties. In the importers shown, doImport calls validate first and then importCSV. importCSV
 * reads the text through csvHandlingService and hands each line to parseCSVLine. parseCSVLine gets
 * a fresh row from the subclass's createImportRow, resolves each mapped field's ImportFieldType
 * through fieldFactory, checks the value, then converts it and writes it through
 * setImportRowField. Rows record their own skipped or rejected outcome on the ImportStatsEntry
 * passed in, which the caller keeps using afterwards.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.opensymphony.util.TextUtils;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.folio.FolioValidator;
import com.pridedor.folio.service.importexport.csv.CsvHandlingService;
import com.pridedor.folio.service.importexport.csv.CsvReadException;
import com.pridedor.folio.service.importexport.fields.FieldFactory;
import com.pridedor.folio.service.importexport.fields.ImportFieldType;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.folio.web.rest.folio.imports.MappedEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract class for all Folio importers.
 */
public abstract class AbstractImporter extends AbstractResultService implements FolioImporter {
    /**
     * Used only by validate, for the date format and separator checks.
     */
    @Autowired
    private FolioValidator folioValidator;

    /**
     * Maps a field key to its ImportFieldType; a null result means the key is unknown and skips
     * the row.
     */
    @Autowired
    private FieldFactory fieldFactory;

    @Autowired
    private CsvHandlingService csvHandlingService;


    protected ServiceOutcome<List<ImportRow>> importCSV(final FolioUser user, Folio folio,
                                                        final String csvToImport, final CSVImportMappedEntry importMappedEntry,
                                                        final ImportStatsEntry importStats) {
        final List<ImportRow> result = Lists.newArrayList();

        if (importMappedEntry.mappedFields != null && !importMappedEntry.mappedFields.isEmpty()) {
            try {
                final List<String[]> csvContent = csvHandlingService.read(csvToImport, 1);
                for (int i = 0; i < csvContent.size(); i++) {
                    final ImportRow row = parseCSVLine(user, folio, csvContent, i, importMappedEntry, importStats);
                    if (row != null) {
                        result.add(row);
                    }
                }
            } catch (CsvReadException e) {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                errorCollection.addError(user.getI18n().getText("kt.import.fail"), user.getI18n().getText("kt.import.fail.to.read.file"), ErrorCollection.Reason.SERVER_ERROR);
                return ServiceOutcomeImpl.from(errorCollection, null);
            }
        }

        return ServiceOutcomeImpl.ok(result);
    }

    /**
     * Returns the exception's own message unchanged, which may be null.
     */
    protected String retrieveErrorMessage(Exception exception) {
        return exception.getMessage();
    }

    /**
     * Uses the first message that ErrorCollectionUtils finds. It falls back to the literal
     * "Unknown error" when the collection is null or yields nothing.
     */
    protected String retrieveErrorMessage(ErrorCollection errorCollection) {
        if (errorCollection != null) {
            Maybe<String> error = ErrorCollectionUtils.getFirstErrorMessage(errorCollection);
            if (error.isDefined()) {
                return error.get();
            }
        }

        return "Unknown error";
    }

    /**
     * Checks run in a fixed order and return at the first failure, so only one problem is
     * reported: missing CSV, blank type, date format, separators, then an empty mapping.
     * importMappedEntry and its formatEntry are dereferenced, so both must be non-null. A blank
     * type reports the same file-required text as a missing CSV.
     */
    protected ErrorCollection validate(final FolioUser user, final ImportMappedEntry importMappedEntry, final String csv) {
        final I18n i18n = user.getI18n();

        if (csv == null) {
            return ErrorCollectionUtils.anErrorMessage(i18n.getText("kt.file.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (StringUtils.isBlank(importMappedEntry.type)) {
            return ErrorCollectionUtils.anErrorMessage(i18n.getText("kt.file.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        ErrorCollection errors = folioValidator.validateDateFormat(user, importMappedEntry.formatEntry.dateFormat);
        if (errors.hasAnyErrors()) {
            return errors;
        }
        errors = folioValidator.validateSeparator(user, importMappedEntry.formatEntry.groupingSeparator, importMappedEntry.formatEntry.decimalSeparator);
        if (errors.hasAnyErrors()) {
            return errors;
        }

        if (importMappedEntry.mappedFields == null || importMappedEntry.mappedFields.isEmpty()) {
            return ErrorCollectionUtils.anErrorMessage(i18n.getText("kt.mapping.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return ErrorCollectionUtils.noErrors();
    }

    /**
     * Returns null for blank lines; otherwise it returns the row even when a field failed, with
     * the outcome already recorded on the stats.
     */
    private ImportRow parseCSVLine(final FolioUser user, Folio folio, final List<String[]> csvContent,
                                   final int idx, final ImportMappedEntry importMappedEntry,
                                   final ImportStatsEntry importStatsEntry) {

        // The cache lives for one call only, so it only saves lookups when the same key is mapped
        // more than once within a line.
        final Map<String, ImportFieldType> fieldTypeCache = new HashMap<>();
        final String[] line = csvContent.get(idx);

        // A line with zero or one cell counts as blank. For example, a file whose lines each hold
        // a single column produces no rows at all.
        if (line.length <= 1) {
            return null;
        }

        final ImportRow importRow = createImportRow(idx);

        // Stops at the first problem in the row. An out-of-range column or a conversion exception
        // rejects the row; an unknown field type or an invalid value skips it. Fields set before
        // the failure stay on the row.
        for (final MappedEntry field : importMappedEntry.mappedFields) {
            // Columns are zero-based. For a line ["EUR","1.2"] a mapping to column 2 fails because
            // 2 >= 2.
            if (field.column >= line.length) {
                importRow.rejected(importStatsEntry, user.getI18n().getText("kt.folio.import.field.value.not.found", field.name, field.column));
                break;
            }

            final String colValue = line[field.column];
            ImportFieldType importFieldType = fieldTypeCache.get(field.key);
            if (importFieldType == null) {
                importFieldType = fieldFactory.getFieldType(field.key);
                fieldTypeCache.put(field.key, importFieldType);
            }

            try {
                if (importFieldType == null) {
                    // File values and field names are HTML-encoded before being placed into the
                    // localized message.
                    importRow.skipped(importStatsEntry,
                            user.getI18n().getText(
                                    "kt.folio.import.custom.field.not.found",
                                    TextUtils.htmlEncode(field.name))
                    );
                    break;
                } else if (importFieldType.isValid(colValue, importMappedEntry.formatEntry)) {
                    setImportRowField(user, folio, importMappedEntry, importRow, field, colValue, importFieldType);
                } else {
                    importRow.skipped(importStatsEntry,
                            user.getI18n().getText(
                                    "kt.folio.import.setter.unable.to.set",
                                    TextUtils.htmlEncode(colValue),
                                    TextUtils.htmlEncode(field.name))
                    );
                    break;
                }
            } catch (Exception e) {
                importRow.rejected(importStatsEntry, user.getI18n().getText("kt.folio.import.setter.unable.to.convert", TextUtils.htmlEncode(colValue), TextUtils.htmlEncode(field.name)));
                break;
            }
        }

        return importRow;
    }

    /**
     * Writes the converted value to the bean property whose name is field.key. Each mapped key
     * must therefore match a writable property of the concrete row class. Subclasses may override
     * this and use user or folio. Any exception propagates to parseCSVLine and rejects the row.
     */
    protected void setImportRowField(FolioUser user, Folio folio, ImportMappedEntry importMappedEntry, ImportRow importRow, MappedEntry field, String colValue, ImportFieldType importFieldType) throws Exception {
        PropertyUtils.setProperty(importRow, field.key, importFieldType.convert(colValue, importMappedEntry.formatEntry));
    }

    /**
     * Receives the zero-based index of the line within the content returned by read.
     */
    protected abstract ImportRow createImportRow(int lineNumber);

}
