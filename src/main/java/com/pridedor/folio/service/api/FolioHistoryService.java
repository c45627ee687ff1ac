package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;

/**
 * Provide the ability to view folios recently viewed:
 * 1. record folios as they are accessed (edit)
 * 2. retrieve a recent list of folios the user has visited, for display in the dashboards
 */
public interface FolioHistoryService {

  /**
   * A fixed limit on how many bad history items are tolerated; the name is all this interface
   * shows of its use.
   */
  int BAD_ITEM_TOLERANCE = 5;

  /**
   * Store a folio as if it were recently being viewed.
   * @param folioId
   * @return
   */
  ServiceOutcome<Boolean> storeFolio(final FolioUser user, Long folioId);

  /**
   * Remove any "non existent" folios from the history "set" & return the most recent valid folio.
   * @return
   */
  ServiceOutcome<Folio> getMostRecent(final FolioUser user);

  /**
   * Get all valid recent folios.
   * Invalid folios will be ignored, but history will be maintained.
   * @return
   */
  ServiceOutcome<List<Folio>> getAllRecentFolios(final FolioUser user);

  /**
   * Just get the most recent folios.
   * @return
   */
  @Deprecated
  ServiceOutcome<List<Folio>> getRecentFolios(final FolioUser user, final int authorizedCount);

  /**
   * Takes the same arguments as the deprecated getRecentFolios.
   */
  ServiceOutcome<List<Folio>> getRecentFolios2(final FolioUser user, final int authorizedCount);
}
