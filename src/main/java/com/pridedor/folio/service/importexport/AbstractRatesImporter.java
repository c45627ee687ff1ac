/*
 * Base for importers whose rows become Rate records saved through RateService. The final doImport
 * runs inside a command given to doWithUserWithManageRatesPermission. It validates the request,
 * parses rows with importCSV, then passes each row to importRate, which builds a Rate with the
 * subclass's buildRate. Subclasses supply createImportRow, buildRate and addOtherAvailableFields.
 * The type parameter T is the concrete row type their createImportRow produces. getAvailableFields
 * lists three shared fields and then lets the subclass append its own.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.RateService;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractRatesImporter<T> extends AbstractImporter {

    @Autowired
    private RateService rateService;

    @Override
    public final ServiceOutcome<ImportStatsEntry> doImport(final FolioUser user, final Folio folio,
                                                           final CSVImportMappedEntry csvImportMappedEntry,
                                                           final String csv, final TempoTeamRoles roles) {
        return doWithUserWithManageRatesPermission(user, new CommandWithReturn<ServiceOutcome<ImportStatsEntry>>() {
            @Override
            public ServiceOutcome<ImportStatsEntry> execute() throws Exception {
                // A validation failure returns before any parsing, so the stats object is never
                // created.
                final ErrorCollection validationResult = validate(user, csvImportMappedEntry, csv);
                if (validationResult.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(validationResult, null);
                }


                // One stats object collects both the parse-time skips and rejections and the
                // save-time imports and rejections, and it is the value returned.
                final ImportStatsEntry importStats = new ImportStatsEntry(csvImportMappedEntry.fileName);
                final ServiceOutcome<List<ImportRow>> importCsvOutcome =
                        importCSV(user, folio, csv, csvImportMappedEntry, importStats);
                if (!importCsvOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(importCsvOutcome.getErrorCollection(), null);
                }

                // Rows are saved one at a time and independently, so one failing row does not stop
                // the rest.
                for (ImportRow importRow : importCsvOutcome.getReturnedValue()) {
                    importRate(user, importRow, importStats, roles);
                }
                return ServiceOutcomeImpl.ok(importStats);
            }
        });

    }

    protected abstract Rate buildRate(FolioUser user, T importRow, TempoTeamRoles roles);

    protected abstract void addOtherAvailableFields(FolioUser user, List<FieldEntry> fields);

    /**
     * Only rows reporting isValid are saved. The others pass through without touching the stats
     * again. A failed addRate outcome is turned into a RuntimeException carrying its first error.
     * That way one catch handles it together with anything buildRate throws, and the row is
     * rejected with that message.
     */
    private void importRate(final FolioUser user, final ImportRow importRow,
                            final ImportStatsEntry importStats, final TempoTeamRoles roles) {

        try {
            // Unchecked cast to an erased type. A wrong row type surfaces inside buildRate and is
            // caught below as a rejection.
            final T ratesImportRow = (T) importRow;

            if (importRow.isValid()) {
                final ServiceOutcome<Rate> rateServiceOutcome = rateService.addRate(user, buildRate(user, ratesImportRow, roles));
                if (!rateServiceOutcome.isValid()) {
                    throw new RuntimeException(getFirstError(rateServiceOutcome));
                }
                importRow.imported(importStats);
            }
        } catch (Exception e) {
            importRow.rejected(importStats, e.getMessage());
        }
    }

    @Override
    public final ServiceOutcome<List<FieldEntry>> getAvailableFields(final FolioUser user, final Folio folio) {
        List<FieldEntry> fields = Lists.newArrayList();
        // Each key is used by setImportRowField as a property name on the row, so it must match a
        // property of the subclass's row type.
        fields.add(new FieldEntry("requiredAmount", user.getI18n().getText(Labels.HOURLY_RATE.getKey())));
        fields.add(new FieldEntry("currency", user.getI18n().getText(Labels.CURRENCY_MAIN.getKey())));
        fields.add(new FieldEntry("effectiveDate", user.getI18n().getText(Labels.EFFECTIVE_DATE.getKey())));
        addOtherAvailableFields(user, fields);
        return ServiceOutcomeImpl.ok(fields);
    }

    /**
     * Returns an empty string when there are no errors. Otherwise a general message takes
     * precedence over field errors, and among field errors the map's iteration order decides which
     * one is used.
     */
    private String getFirstError(ServiceOutcome<Rate> rateServiceOutcome) {
        if (!rateServiceOutcome.getErrorCollection().hasAnyErrors()) {
            return "";
        }
        if (rateServiceOutcome.getErrorCollection().getErrorMessages().iterator().hasNext()) {
            return rateServiceOutcome.getErrorCollection().getErrorMessages().iterator().next();
        }
        return rateServiceOutcome.getErrorCollection().getErrors().values().iterator().next();
    }
}
