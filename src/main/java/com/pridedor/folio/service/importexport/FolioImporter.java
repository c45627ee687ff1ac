/*
 * Contract for one import kind: doImport turns mapped CSV text into saved records plus per-row
 * statistics, and getAvailableFields lists the field keys and labels a mapping may target for that
 * kind.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

import java.util.List;

public interface FolioImporter {
    ServiceOutcome<ImportStatsEntry> doImport(FolioUser user, Folio folio, CSVImportMappedEntry csvImportMappedEntry, String csv, TempoTeamRoles roles);

    ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio);
}
