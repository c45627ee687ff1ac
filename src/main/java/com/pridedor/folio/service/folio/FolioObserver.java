/*
 * Callback a FolioNotifier invokes with the user and folio being reset.
 */
package com.pridedor.folio.service.folio;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;

public interface FolioObserver {
    void folioReset(FolioUser user, Folio folio);
}
