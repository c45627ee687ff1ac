/*
 * Fills in a missing style for each folio, covering both its folio custom fields and its custom
 * fields. It sets the TEXT constant and saves only the rows that changed. Rows that already have a
 * style are neither modified nor written, so running the task again finds nothing to update. The
 * position cache is cleared once, after every folio has been processed.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.folio.util.FolioCommand;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sets the TEXT style on folio fields and custom fields that have no style.
 */
@Service
public class FolioUpgradeTask011 extends AbstractFolioUpgradeTask {
    @Autowired
    private FolioDao folioDao;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;
    @Autowired
    private CachedPosition positionCache;

    @Override
    protected void performUpgrade() throws Exception {
        folioDao.doWithAllFolios(new FolioCommand() {
            @Override
            public void executeOn(final Folio folio) {
                for (FolioCustomField folioCustomField : folioCustomFieldDao.getFolioCustomFieldsFor(folio.getId())) {
                    // Only a null style counts as missing. Any row that already holds a value
                    // keeps it and triggers no update.
                    if (folioCustomField.getStyle() == null) {
                        // The style is stored as the enum constant's name string, not as the enum
                        // itself.
                        folioCustomField.setStyle(CustomFieldStyle.TEXT.name());
                        folioCustomFieldDao.update(null, folioCustomField);
                    }
                }

                // Custom fields are also looked up by folio id, so both kinds for one folio are
                // handled before the next folio starts.
                for (CustomField customField : customFieldDao.getCustomFields(folio.getId())) {
                    if (customField.getStyle() == null) {
                        customField.setStyle(CustomFieldStyle.TEXT.name());
                        customFieldDao.update(null, customField);
                    }
                }
            }
        });
        positionCache.clear();
    }
}
