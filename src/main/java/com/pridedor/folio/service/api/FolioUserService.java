package com.pridedor.folio.service.api;

import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.platform.api.user.TempoUser;

/**
 * Folio User retrieval, updates, etc.
 */
public interface FolioUserService {

  /**
   * A string sentinel for "no value".
   */
  String NONE = "none";

  /**
   * Store the last seen version.
   * @param user
   * @param version
   */
  void updateLastSeenVersion(final FolioUser user, final String version);

  /**
   * Stores the displayed column for each user and folio pair.
   */
  void updateColumnToDisplay(final FolioUser user, final Folio folio, final Long jiraColumnId);

  /**
   * The hidden fields are passed as a single string.
   */
  void updateHiddenStdFields(final FolioUser user, final Folio folio, final String fields);

  /**
   * Returns the user of the current request.
   */
  FolioUser getLoggedInUser();

  /**
   * Looks the user up by user key.
   */
  FolioUser getFolioUser(final String userKey);

  /**
   * Deprecated in favour of the String-key and TempoUser overloads.
   */
  @Deprecated
  FolioUser getFolioUser(ApplicationUser user);

  /**
   * Builds the FolioUser from a platform TempoUser.
   */
  FolioUser getFolioUser(final TempoUser user);

  /**
   * Create the FolioUser from an existing user.
   *
   * @param user
   * @return
   */
  FolioUser createFolioUser(final String user);
}
