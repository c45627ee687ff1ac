/*
 * Per-folio counterpart of the global import service: it routes CSV imports and column-mapping
 * requests for one folio to one of five importers keyed by Mode key. Both public methods wrap
 * their work in a CommandWithReturn and pass it, with the folio, to the inherited folio update
 * permission helper, so the same permission applies whatever the import type. Inside the command
 * the type is resolved through the importers map, which afterPropertiesSet fills from the injected
 * beans. An unresolved type returns a localized unsupported error instead of calling any importer.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.application.Mode;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ImportService;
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
public class ImportServiceImpl extends AbstractImportService implements ImportService, InitializingBean {

    @Resource
    private FolioImporter budgetImporter;
    @Resource
    private FolioImporter actualImporter;
    @Resource
    private FolioImporter revenueImporter;
    @Resource
    private FolioImporter plannedRevenueImporter;
    @Resource
    private FolioImporter teamImporter;

    /**
     * Keyed by Mode.getModeKey values, so a requested type must equal one of those keys exactly; a
     * missing entry means the type is unsupported.
     */
    private Map<String, FolioImporter> importers = Maps.newHashMap();

    @Override
    public ServiceOutcome<ImportStatsEntry> importData(final FolioUser user, final Folio folio, final CSVImportMappedEntry csvImportMappedEntry, final String csv) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<ImportStatsEntry>>() {
            public ServiceOutcome<ImportStatsEntry> execute() throws Exception {
                // The type plays no part in choosing the permission here, so this is the first
                // place it is read.
                ServiceOutcome<FolioImporter> folioDataImporter = getFolioImporter(user, csvImportMappedEntry.type);
                if (!folioDataImporter.isValid()) {
                    return ServiceOutcomeImpl.from(folioDataImporter.getErrorCollection(), null);
                }
                // Unlike the global service, the real folio is passed through to the importer.
                return folioDataImporter.getReturnedValue().doImport(user, folio, csvImportMappedEntry, csv, getTeamRoles(user));
            }
        });
    }

    @Override
    public ServiceOutcome<FileMapEntry> getFileMapping(final FolioUser user, final Folio folio, final String csv, final String type) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<FileMapEntry>>() {
            public ServiceOutcome<FileMapEntry> execute() throws Exception {
                // The folio is handed on to the shared mapping builder, where the global service
                // passes null.
                return buildFileMapping(user, folio, csv, type);
            }
        });
    }

    /**
     * Resolves the importer for the type and returns its field list, or the unsupported error for
     * an unknown type.
     */
    @Override
    protected ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio, String type) {
        ServiceOutcome<FolioImporter> importerOutcome = getFolioImporter(user, type);
        if (!importerOutcome.isValid()) {
            return ServiceOutcomeImpl.from(importerOutcome.getErrorCollection(), null);
        }
        return importerOutcome.getReturnedValue().getAvailableFields(user, folio);
    }

    /**
     * The field names do not all match their modes: planned cost maps to budgetImporter and actual
     * revenue to revenueImporter.
     */
    public void afterPropertiesSet() throws Exception {
        importers.put(Mode.ACTUAL_COST.getModeKey(), actualImporter);
        importers.put(Mode.PLANNED_COST.getModeKey(), budgetImporter);
        importers.put(Mode.ACTUAL_REVENUE.getModeKey(), revenueImporter);
        importers.put(Mode.PLANNED_REVENUE.getModeKey(), plannedRevenueImporter);
        importers.put(Mode.TEAM.getModeKey(), teamImporter);
    }

    private ServiceOutcome<FolioImporter> getFolioImporter(FolioUser user, String type) {
        FolioImporter importer = importers.get(type);
        if (importer == null) {
            ErrorCollection errors = new SimpleErrorCollection();
            // The unsupported type is reported as a SERVER_ERROR through the returned outcome
            // rather than an exception.
            errors.addError(user.getI18n().getText("kt.import.fail"), user.getI18n().getText("kt.import.unsupported"), ErrorCollection.Reason.SERVER_ERROR);
            return ServiceOutcomeImpl.from(errors, null);
        } else {
            return ServiceOutcomeImpl.ok(importer);
        }
    }
}
