/*
 * Turns each folio's boolean day-based completion flag into an enum name stored as the completion
 * ratio method, saving every folio row.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.folio.model.CompletionRatioMethod;
import com.pridedor.folio.model.FolioAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask023CompletionRatioMethodAsEnum extends AbstractFolioUpgradeTask {

    @Autowired
    private ActiveObjects ao;

    @Override
    protected void performUpgrade() throws Exception {
        final FolioAO[] folios = ao.find(FolioAO.class);
        for (FolioAO folio : folios) {
            // A true flag maps to BASED_ON_CALENDAR and a false flag to BASED_ON_EFFORT_ESTIMATE,
            // stored as the enum constant's name string.
            if (folio.isCompletionBasedOnDays()) {
                folio.setCompletionRatioMethod(CompletionRatioMethod.BASED_ON_CALENDAR.name());
            } else {
                folio.setCompletionRatioMethod(CompletionRatioMethod.BASED_ON_EFFORT_ESTIMATE.name());
            }
            // ActiveObjects setters change only the entity object, so without save the new value
            // is never written.
            folio.save();
        }
    }
}
