/*
 * Marks every folio row with a negative id as the default configuration. It deletes every other
 * row that is named "DEFAULT" and owned by "folio".
 */
package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.FolioDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask005 extends AbstractFolioUpgradeTask
{
    @Autowired
    private ActiveObjects ao;

    @Autowired
    private FolioDao folioDao;

    @Override
    protected void performUpgrade() throws Exception {
        for (FolioAO folioAO : ao.find(FolioAO.class)) {
            // Failures are caught and logged per folio, so one bad row does not stop the remaining
            // rows from being processed.
            try {
                if (folioAO.getId() < 0) {
                    log.info("Folio with id = -1 found... Setting DEFAULT_CONFIG ::: TRUE");
                    folioAO.setDefaultConfig(true);
                    folioAO.save();
                }
                // we don't want any old default folio overridding the new one
                else if ( (folioAO.getName().equals("DEFAULT")) && (folioAO.getOwnerUserName().equals("folio")) ) {
                    log.info("Folio marked as default and id =/= -1");
                    folioDao.delete(folioAO.getId());
                }
            }
            catch (Exception ex) {
                log.error("An error occurred.", ex);
            }
        }
    }
}
