/*
 * Contract the import service delegates to. doImport runs an import for a scope and returns its
 * statistics, and getAvailableFields lists the column keys that a file mapping may target.
 */
package com.pridedor.jira.plan.core.importing;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.platform.api.user.TempoUser;

import java.util.List;

public interface PlannerImporter
{
    ServiceOutcome<ImportStatsEntry> doImport( TempoUser user, Long scopeId, CSVImportMappedEntry csvImportMappedEntry, String csv );
    ServiceOutcome<List<FieldEntry>> getAvailableFields( TempoUser user );
}
