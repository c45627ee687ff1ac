/*
 * Imports mapped CSV entries for a user and team id under a file name, returning import
 * statistics, and looks up the file mapping for a file name.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.platform.api.user.TempoUser;

public interface PlannerImportService {
     ServiceOutcome<ImportStatsEntry> importData(TempoUser currentUser, Long teamId, CSVImportMappedEntry csvImportMapped, String fileName);

    ServiceOutcome<FileMapEntry> getFileMapping(TempoUser currentUser, String fileName);
}
