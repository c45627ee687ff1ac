/*
 * Marks every folio admin as able to write. It loads all admins with a query that selects every
 * FolioAdmin field, sets canWrite to true on each one, and saves each through folioDao.update one
 * admin at a time.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.FolioAdminDao;

import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Grants write permission to all existing folio admins.
 */
@Service
public class FolioUpgradeTask007 extends AbstractFolioUpgradeTask {
    @Autowired
    private FolioAdminDao folioAdminDao;

    @Override
    protected void performUpgrade() throws Exception {
        for (FolioAdmin admin : folioAdminDao.getFolioAdmins(Query.select(StringUtils.join(FolioAdmin.fields(), ",")))) {
            admin.setCanWrite(true);
            // Each admin is saved on its own inside the loop, so admins updated earlier in the
            // loop are already saved before the next one is handled.
            folioAdminDao.update(null, admin);
        }
    }
}
