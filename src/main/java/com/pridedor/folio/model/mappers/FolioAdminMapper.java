/*
 * Converts folio admin records to models and back. The record's admin value becomes the model's
 * user key, alongside the read, write and rate-access flags.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.FolioAdminAO;

import org.springframework.stereotype.Service;

@Service
public class FolioAdminMapper extends AbstractAOMapper<FolioAdminAO, FolioAdmin> {

    @Override
    public FolioAdmin toModel(FolioAdminAO folioAdminAO) {
        FolioAdmin folioAdmin = new FolioAdmin(folioAdminAO.getId());
        // The user key is stored under the record's admin field, and update writes it back the
        // same way.
        folioAdmin.setUserKey(folioAdminAO.getAdmin());
        folioAdmin.setCanRead(folioAdminAO.getCanRead());
        folioAdmin.setCanWrite(folioAdminAO.getCanWrite());
        folioAdmin.setCanAccessRates(folioAdminAO.getCanAccessRates());
        folioAdmin.setDeletedDate(folioAdminAO.getDeletedDate());

        return folioAdmin;
    }

    @Override
    public void update(FolioAdmin source, FolioAdminAO target) {
        // Deleted date is only read, never written back, so the record keeps its own.
        target.setAdmin(source.getUserKey());
        target.setCanRead(source.canRead());
        target.setCanWrite(source.canWrite());
        target.setCanAccessRates(source.canAccessRates());
    }
}
