/*
 * Keeps an in-memory list of observers and fans each folio reset out to them: registerAsObserver
 * appends, and resetFolio calls folioReset on every observer registered so far, in registration
 * order.
 */
package com.pridedor.folio.service.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DefaultFolioNotifier implements FolioNotifier {

    private List<FolioObserver> folioObservers = Lists.newArrayList();

    @Override
    public void resetFolio(FolioUser user, Folio folio) {
        for (FolioObserver folioObserver : folioObservers) {
            folioObserver.folioReset(user, folio);
        }
    }

    @Override
    public void registerAsObserver(FolioObserver observer) {
        folioObservers.add(observer);
    }
}
