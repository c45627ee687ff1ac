/*
 * Runs two unrelated data migrations one after the other. For each folio reached through
 * doWithAllFolios, it persists a new EXPORT format bound to that folio's id. Then it sets the
 * overtime effort of every worked-hours record returned for upgrade tasks to zero and saves each
 * record.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.FolioFormat;
import com.pridedor.folio.model.FolioFormatDao;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.member.WorkedHoursAO;
import com.pridedor.folio.model.member.WorkedHoursDao;
import com.pridedor.folio.util.FolioCommand;
import com.pridedor.folio.util.format.NumberFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask008 extends AbstractFolioUpgradeTask {
    @Autowired
    private FolioDao folioDao;
    @Autowired
    private FolioFormatDao folioFormatDao;
    @Autowired
    private WorkedHoursDao workedHoursDao;

    @Override
    protected void performUpgrade() throws Exception {
        folioDao.doWithAllFolios(new FolioCommand() {
            @Override
            public void executeOn(final Folio folio) {
                // The date pattern is fixed. The grouping and decimal separators are read from
                // NumberFormat's system values when the task runs, so every folio gets the same
                // separators.
                folioFormatDao.persist(null, FolioFormat.createFieldsMap(FormatType.EXPORT, "yyyy/MM/dd", NumberFormat.getSystemGrouping(), NumberFormat.getSystemDecimal(), folio.getId()));
            }
        });
        for (WorkedHoursAO workedHoursAO : workedHoursDao.getAllWorkedHoursForUpgradeTask()) {
            // Zero is written as a double. Each record is saved through its own save call instead
            // of through the DAO.
            workedHoursAO.setOtEffort(0D);
            workedHoursAO.save();
        }
    }
}
