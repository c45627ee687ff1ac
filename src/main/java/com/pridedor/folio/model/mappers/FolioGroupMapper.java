/*
 * Converts permission group records to models and back, mapping the record's granted group to the
 * model's name together with the access flags.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.permission.PermissionGroupAO;

import org.springframework.stereotype.Service;

@Service
public class FolioGroupMapper extends AbstractAOMapper<PermissionGroupAO, PermissionGroup> {

    @Override
    public PermissionGroup toModel(PermissionGroupAO folioGroupAO) {
        PermissionGroup folioGroup = new PermissionGroup(folioGroupAO.getId());
        folioGroup.setName(folioGroupAO.getGrantedGroup());
        folioGroup.setCanWrite(folioGroupAO.getCanWrite());
        folioGroup.setCanWrite(folioGroupAO.getCanWrite());
        folioGroup.setCanAccessRates(folioGroupAO.getCanAccessRates());
        folioGroup.setDeletedDate(folioGroupAO.getDeletedDate());

        return folioGroup;
    }

    @Override
    public void update(PermissionGroup source, PermissionGroupAO target) {
        // Only name, write and rate-access flags are written back. Id and deleted date stay as
        // stored on the record.
        target.setGrantedGroup(source.getName());
        target.setCanWrite(source.getCanWrite());
        target.setCanAccessRates(source.getCanAccessRates());
    }
}
