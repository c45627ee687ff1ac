/*
 * Declares the builders for saved-filter entries: one by filter id, one for a folio's filter with
 * its issue list attached, and one for a folio's filter settings panel.
 */
package com.pridedor.folio.service.folio;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.FolioFilterEntry;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;

public interface FolioFilterFactory {

    SavedFilterEntry buildSavedFilterEntry(FolioUser user, Long savedFilterId);

    SavedFilterEntry buildSavedFilterEntryWithRemainingIssues(FolioUser user, Folio folio);

    FolioFilterEntry buildFolioFilterEntry(FolioUser user, Folio folio);

}
