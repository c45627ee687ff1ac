/*
 * Gives every stored folio row whose contingency is null an explicit contingency of 0.0, and
 * leaves rows that already have a value untouched.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.folio.model.FolioAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>This will set the contigency for existing Folio.</p>
 * <ol>
 *     <li>if there are no paramterers for contingency, set it to 0.0</li>
 * </ol>
 */
@Service
public class FolioUpgradeTask002 extends AbstractFolioUpgradeTask {
    @Autowired
    private ActiveObjects ao;

    @Override
    protected void performUpgrade() throws Exception {
        // All folio rows are loaded at once; with none stored, the task only logs and returns.
        FolioAO[] folioAOs = ao.find(FolioAO.class);
        if (folioAOs.length == 0) {
            log.info("No FolioAO records found");
            return;
        }

        for (FolioAO folioAO : folioAOs) {
            boolean doSave = false;
            long folioId = folioAO.getId();

            if (folioAO.getContingency() == null) {
                log.info(String.format("Setting 'contingency' for Folio id=%d ", folioId));
                folioAO.setContingency(0.0);
                doSave = true;
            }
            // Rows that already had a contingency are not saved, so running the task a second time
            // writes nothing.
            if (doSave) {
                folioAO.save();
            }
        }
    }
}
