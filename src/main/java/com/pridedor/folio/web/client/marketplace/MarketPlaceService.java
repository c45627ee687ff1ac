/*
 * Declares the two marketplace import steps. getFileMapping returns the column layout a user maps,
 * and importData runs the import with that mapping; both report problems through a ServiceOutcome.
 */
package com.pridedor.folio.web.client.marketplace;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

public interface MarketPlaceService
{
    ServiceOutcome<FileMapEntry> getFileMapping(FolioUser user, Folio folio, MarketPlaceImportEntry marketPlaceImportEntry);
    ServiceOutcome<ImportStatsEntry> importData(FolioUser user, Folio folio, MarketPlaceImportEntry marketPlaceImportEntry);
}
