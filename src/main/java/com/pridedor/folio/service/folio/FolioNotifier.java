/*
 * Contract for announcing a folio reset to observers and for registering those observers.
 */
package com.pridedor.folio.service.folio;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;

public interface FolioNotifier {
    void resetFolio(FolioUser user, Folio folio);

    void registerAsObserver(FolioObserver observer);
}
