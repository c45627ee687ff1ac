/*
 * Shared first step of a planner import: reads the header columns of an uploaded CSV and builds a
 * FileMapEntry. The entry pairs those columns with the fields that a subclass lists as importable
 * for the user. An unreadable file and a file with no columns both produce the same SERVER_ERROR
 * outcome.
 */
package com.pridedor.jira.plan.core.importing;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.service.importexport.csv.CsvHandlingService;
import com.pridedor.folio.service.importexport.csv.CsvReadException;
import com.pridedor.folio.web.rest.folio.imports.ColumnEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractPlannerImportService {

    @Autowired
    protected I18nResources i18nResources;

    @Resource
    private CsvHandlingService csvHandlingService;

    /**
     * Only the returned value is used by buildFileMapping; any errors in the outcome are not
     * checked there.
     */
    protected abstract ServiceOutcome<List<FieldEntry>> getAvailableFields(TempoUser user);

    public ServiceOutcome<FileMapEntry> buildFileMapping(TempoUser user, String csv) {

        FileMapEntry entry = new FileMapEntry("");
        try {
            List<ColumnEntry> columnEntries = csvHandlingService.readColumns(csv);

            // A file with no columns is reported the same way as a file that could not be read.
            if (columnEntries.isEmpty()) {
                return failedImportOutcome();
            }

            entry.addAvailableField(getAvailableFields(user).getReturnedValue());
            entry.addHeaderColumnsExact(columnEntries);

        } catch (CsvReadException e) {
            return failedImportOutcome();
        }

        return ServiceOutcomeImpl.ok(entry);
    }

    /**
     * The localized "import failed" text is used as the error's field key and the read-failure
     * text as its message, with SERVER_ERROR as the reason.
     */
    private ServiceOutcome<FileMapEntry> failedImportOutcome() {
        ErrorCollection errors = new SimpleErrorCollection();
        errors.addError(i18nResources.getText("tempo-planning-api.import.failed"),
            i18nResources.getText("tempo-planning-api.import.failed.to.read.file"), ErrorCollection.Reason.SERVER_ERROR);
        return ServiceOutcomeImpl.from(errors, null);
    }
}
