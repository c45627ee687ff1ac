package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

/**
 * Service is responsible for importing data from CSV file - for supported Folio entities.
 */
public interface ImportService {

    /**
     * Imports data from given CSV file to given Folio.
     *
     * @param requestor
     *          user who requests import, import in the name of this user will happen
     * @param folio to which data will be imported
     * @param mapping specifies mapping of CSV entries to be imported
     * @param fileName name of file where CSV data are stored
     * @return import stats
     */
    ServiceOutcome<ImportStatsEntry> importData(FolioUser requestor, Folio folio, CSVImportMappedEntry mapping, String fileName);

    /**
     * Resolves CSV mapping for given CSV file based on its content.
     *
     * @param requestUser
     *          user who requests file mapping
     * @param folio
     *          folio for which mapping would be resolved
     * @param id
     *          type of entity to which data will be imported, mapping resolution is based on this param
     * @param fileName
     *          name of file where CSV data are stored
     * @return the resolved file mapping
     */
    ServiceOutcome<FileMapEntry> getFileMapping(FolioUser requestUser, Folio folio, String id, String fileName);

}
