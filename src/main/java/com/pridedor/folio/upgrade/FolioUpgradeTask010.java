/*
 * Passes every folio from doWithAllFolios unchanged to folioDao.update. Once all of them have been
 * saved, it clears the position cache a single time.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.folio.util.FolioCommand;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Re-saves every folio and clears the position cache.
 */
@Service
public class FolioUpgradeTask010 extends AbstractFolioUpgradeTask {
    @Autowired
    private FolioDao folioDao;
    @Autowired
    private CachedPosition positionCache;

    @Override
    protected void performUpgrade() throws Exception {
        folioDao.doWithAllFolios(new FolioCommand() {
            @Override
            public void executeOn(final Folio folio) {
                // No field is changed before this call, so the folio is written back exactly as it
                // was loaded.
                folioDao.update(null, folio);
            }
        });
        positionCache.clear();
    }
}
