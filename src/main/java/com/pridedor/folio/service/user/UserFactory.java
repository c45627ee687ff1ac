/*
 * Builds UserEntry objects for a viewing FolioUser from a user key, a TempoUser, or both.
 */
package com.pridedor.folio.service.user;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.platform.api.user.TempoUser;

public interface UserFactory {

    UserEntry buildUserEntry(FolioUser user, String userKey);

    UserEntry buildUserEntry(FolioUser user, TempoUser tempoUser);

    UserEntry buildUserEntry(FolioUser user, String userKey, TempoUser tempoUser);
}
