/*
 * Imports exchange rates from a CSV and saves each valid row through ExchangeRateService. It
 * follows the same flow as AbstractRatesImporter but extends AbstractImporter directly. doImport
 * runs inside a manage-rates permission command, validates the request, parses rows into
 * ExchangeRatesImportRow instances and then calls importExchangeRate per row. Every row shares one
 * ImportStatsEntry. getAvailableFields names the four properties a mapping may target: amount,
 * source and target currency, and effective date.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExchangeRateService;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExchangeRatesImporter extends AbstractImporter {
    @Autowired
    private ExchangeRateService exchangeRateService;

    @Override
    protected ImportRow createImportRow(final int lineNumber) {
        // Producing ExchangeRatesImportRow here is what lets the cast in importExchangeRate
        // succeed.
        return new ExchangeRatesImportRow(lineNumber);
    }

    @Override
    public ServiceOutcome<ImportStatsEntry> doImport(final FolioUser user, final Folio folio,
                                                     final CSVImportMappedEntry csvImportMappedEntry,
                                                     final String csv, final TempoTeamRoles roles) {
        return doWithUserWithManageRatesPermission(user, new CommandWithReturn<ServiceOutcome<ImportStatsEntry>>() {
            @Override
            public ServiceOutcome<ImportStatsEntry> execute() throws Exception {
                // Any validation error is returned as the outcome with a null value, before the
                // CSV is read.
                final ErrorCollection validationResult = validate(user, csvImportMappedEntry, csv);
                if (validationResult.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(validationResult, null);
                }


                // Shared by parsing and saving; parse-time skips and rejections and later imports
                // accumulate here.
                final ImportStatsEntry importStats = new ImportStatsEntry(csvImportMappedEntry.fileName);
                final ServiceOutcome<List<ImportRow>> importCsvOutcome =
                        importCSV(user, folio, csv, csvImportMappedEntry, importStats);
                if (!importCsvOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(importCsvOutcome.getErrorCollection(), null);
                }

                // Each parsed row is attempted separately; a failure only marks that row.
                for (ImportRow importRow : importCsvOutcome.getReturnedValue()) {
                    importExchangeRate(user, importRow, importStats);
                }
                return ServiceOutcomeImpl.ok(importStats);
            }
        });

    }

    /**
     * Rows not reporting isValid are ignored. A failed save outcome becomes a RuntimeException
     * with its first error, so it and any exception from the cast or the getters end in the same
     * catch and reject the row.
     */
    private void importExchangeRate(final FolioUser user, final ImportRow importRow,
                                    final ImportStatsEntry importStats) {

        try {
            final ExchangeRatesImportRow exchangeRatesImportRow = (ExchangeRatesImportRow) importRow;

            if (importRow.isValid()) {
                // The ExchangeRate is built from the row's source currency, target currency,
                // amount and effective date, in that argument order.
                final ServiceOutcome<ExchangeRate> rateServiceOutcome = exchangeRateService.addExchangeRate(user, ExchangeRate.createExchangeRate(exchangeRatesImportRow.getSourceCurrency(), exchangeRatesImportRow.getTargetCurrency(), exchangeRatesImportRow.getRequiredAmount(), exchangeRatesImportRow.getEffectiveDate()));
                if (!rateServiceOutcome.isValid()) {
                    throw new RuntimeException(getFirstError(rateServiceOutcome));
                }
                importRow.imported(importStats);
            }
        } catch (Exception e) {
            importRow.rejected(importStats, e.getMessage());
        }
    }

    /**
     * Keys are written by setImportRowField as bean property names, so each must match a writable
     * property of ExchangeRatesImportRow.
     */
    @Override
    public ServiceOutcome<List<FieldEntry>> getAvailableFields(final FolioUser user, final Folio folio) {
        List<FieldEntry> fields = Lists.newArrayList();
        fields.add(new FieldEntry("requiredAmount", user.getI18n().getText(Labels.EXCHANGE_RATE.getKey())));
        fields.add(new FieldEntry("sourceCurrency", user.getI18n().getText(Labels.CURRENCY_MAIN.getKey())));
        fields.add(new FieldEntry("targetCurrency", user.getI18n().getText(Labels.CURRENCY_TARGET.getKey())));
        fields.add(new FieldEntry("effectiveDate", user.getI18n().getText(Labels.EFFECTIVE_DATE.getKey())));
        return ServiceOutcomeImpl.ok(fields);
    }

    /**
     * Empty string when there are no errors; otherwise the first general message, else the first
     * field error in map order.
     */
    private String getFirstError(ServiceOutcome<ExchangeRate> rateServiceOutcome) {
        if (!rateServiceOutcome.getErrorCollection().hasAnyErrors()) {
            return "";
        }
        if (rateServiceOutcome.getErrorCollection().getErrorMessages().iterator().hasNext()) {
            return rateServiceOutcome.getErrorCollection().getErrorMessages().iterator().next();
        }
        return rateServiceOutcome.getErrorCollection().getErrors().values().iterator().next();
    }
}
