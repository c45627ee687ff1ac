/*
 * Routes global (not folio-bound) CSV imports and column-mapping requests to one of three
 * importers chosen by a type key, after a permission check that also depends on that key.
 * importData and getFileMapping each wrap their work in a CommandWithReturn and hand it to an
 * inherited permission helper. The command looks up the importer in the importers map and
 * delegates to it, passing a null folio. The map is filled only in afterPropertiesSet, so until
 * Spring has injected the three importers and called that method, every lookup returns the
 * unsupported-type error.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class GlobalImportServiceImpl extends AbstractImportService implements GlobalImportService, InitializingBean {

    @Resource
    private FolioImporter userRatesImporter;
    @Resource
    private FolioImporter roleRatesImporter;
    @Resource
    private FolioImporter exchangeRatesImporter;

    /**
     * Maps a type key to its importer; it is written only by afterPropertiesSet and read by
     * getFolioImporter, and an unknown or null key finds no entry.
     */
    private Map<String, FolioImporter> importers = Maps.newHashMap();

    @Override
    public ServiceOutcome<ImportStatsEntry> importData(final FolioUser user, final CSVImportMappedEntry csvImportMappedEntry, final String csv) {
        CommandWithReturn<ServiceOutcome<ImportStatsEntry>> command = new CommandWithReturn<ServiceOutcome<ImportStatsEntry>>() {
            @Override
            public ServiceOutcome<ImportStatsEntry> execute() throws Exception {
                ServiceOutcome<FolioImporter> folioDataImporter = getFolioImporter(user, csvImportMappedEntry.type);
                // An unknown type stops here with the lookup's error collection, so doImport is
                // never reached.
                if (!folioDataImporter.isValid()) {
                    return ServiceOutcomeImpl.from(folioDataImporter.getErrorCollection(), null);
                }
                // Global imports belong to no folio, so null is passed; team roles are fetched on
                // each call through the inherited getTeamRoles.
                return folioDataImporter.getReturnedValue().doImport(user, null, csvImportMappedEntry, csv, getTeamRoles(user));
            }
        };

        // The two rate types need the manage-rates permission, while any other type, including
        // "exchange_rates" or a null entry or type, goes through the global settings edit check.
        if (csvImportMappedEntry != null && csvImportMappedEntry.type != null
                && (csvImportMappedEntry.type.equals("user_rates") || csvImportMappedEntry.type.equals("role_rates"))) {
            return doWithUserWithManageRatesPermission(user, command);
        } else {
            return doWithUserWithGlobalSettingsEditPermission(user, command);
        }
    }

    @Override
    public ServiceOutcome<FileMapEntry> getFileMapping(final FolioUser user, final String csv, final String type) {
        CommandWithReturn<ServiceOutcome<FileMapEntry>> command = new CommandWithReturn<ServiceOutcome<FileMapEntry>>() {
            @Override
            public ServiceOutcome<FileMapEntry> execute() throws Exception {
                // The mapping is built with a null folio, matching the null folio used for the
                // import itself.
                return buildFileMapping(user, null, csv, type);
            }
        };

        // Uses the same permission split as importData, keyed on the raw type argument.
        if (type != null && (type.equals("user_rates") || type.equals("role_rates"))) {
            return doWithUserWithManageRatesPermission(user, command);
        } else {
            return doWithUserWithGlobalSettingsEditPermission(user, command);
        }
    }

    /**
     * Resolves the importer for the type and asks it for its mappable fields; an unknown type
     * yields the unsupported error instead.
     */
    @Override
    protected ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio, String type) {
        ServiceOutcome<FolioImporter> importerOutcome = getFolioImporter(user, type);
        if (!importerOutcome.isValid()) {
            return ServiceOutcomeImpl.from(importerOutcome.getErrorCollection(), null);
        }
        return importerOutcome.getReturnedValue().getAvailableFields(user, folio);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // These keys are the only types getFolioImporter accepts, and "user_rates" and
        // "role_rates" must match the literals tested above for the rate permission to apply.
        importers.put("exchange_rates", exchangeRatesImporter);
        importers.put("user_rates", userRatesImporter);
        importers.put("role_rates", roleRatesImporter);
    }

    private ServiceOutcome<FolioImporter> getFolioImporter(FolioUser user, String type) {
        FolioImporter importer = importers.get(type);
        if (importer == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            // An unsupported type is reported as a SERVER_ERROR with a localized title and
            // message, not thrown.
            errors.addError(user.getI18n().getText("kt.import.fail"), user.getI18n().getText("kt.import.unsupported"),  ErrorCollection.Reason.SERVER_ERROR);
            return ServiceOutcomeImpl.from(errors, null);
        } else {
            return ServiceOutcomeImpl.ok(importer);
        }
    }
}
