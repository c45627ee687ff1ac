/*
 * Service contract for imports called without a folio: importData receives only the user, the
 * mapping and the CSV text, while getFileMapping produces a FileMapEntry for a CSV and an import
 * type, which the three constants name.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

public interface GlobalImportService {
    String USER_RATES_IMPORT_TYPE = "user_rates";
    String ROLE_RATES_IMPORT_TYPE = "role_rates";
    String EXCHANGE_RATES_IMPORT_TYPE = "exchange_rates";

    ServiceOutcome<ImportStatsEntry> importData(FolioUser user, CSVImportMappedEntry csvImportMappedEntry, String csv);

    ServiceOutcome<FileMapEntry> getFileMapping(FolioUser user, String csv, String importType);
}
