/*
 * Copies every row of the legacy permission group table into the current PermissionGroupAO table.
 * All legacy rows are first streamed into field maps, with their deleted date added to each map.
 * Only after that are the maps persisted as the system user, so every read finishes before the
 * first write. Rows with a deleted date are always copied, while active rows are copied only when
 * no row with the same folio id and granted group already exists.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.permission.PermissionGroupAO;
import com.pridedor.folio.model.permission.PermissionGroupDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.upgrade.model.LegacyPermissionGroupAO;

import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask022RenamePermissionGroupTable extends AbstractFolioUpgradeTask {

    @Autowired
    private PermissionGroupDao permissionGroupDao;

    @Autowired
    private I18nFactoryService i18nFactoryService;

    @Autowired
    private ActiveObjects ao;

    @Override
    protected void performUpgrade() throws Exception {
        // Holds one field map per legacy row and is filled entirely inside the stream callback.
        final List<Map<String,Object>> copiedPermissionGroups = Lists.newArrayList();

        ao.stream(
                LegacyPermissionGroupAO.class,
                legacyPermissionGroupAO -> {
                    // The loop below reads the FOLIO_ID and GRANTED_GROUP keys of this map, so
                    // those keys must match the names createFieldsMap uses.
                    final Map<String, Object> permissionGroupData =
                            PermissionGroup.createFieldsMap(
                                    legacyPermissionGroupAO.getGrantedGroup(),
                                    legacyPermissionGroupAO.getFolio().getId(),
                                    legacyPermissionGroupAO.getCanWrite(),
                                    legacyPermissionGroupAO.getCanAccessRates()
                            );
                    // A non-null value here marks a soft-deleted row, and the persist loop uses it
                    // to skip the duplicate check.
                    permissionGroupData.put("DELETED_DATE", legacyPermissionGroupAO.getDeletedDate());
                    copiedPermissionGroups.add(permissionGroupData);
                }
        );

        // A single system user is shared by every persist call in this loop.
        final FolioUser systemUser = FolioUser.systemUser(i18nFactoryService.getI18n());
        for (Map<String, Object> copiedPermissionGroup : copiedPermissionGroups) {
            if (copiedPermissionGroup.get("DELETED_DATE") != null) {
                permissionGroupDao.persist(systemUser, copiedPermissionGroup); // deleted PermissionGroupAO can be created even if it's duplicate
                continue;
            }

            final Object folioId = copiedPermissionGroup.get("FOLIO_ID");
            final Object grantedGroup = copiedPermissionGroup.get("GRANTED_GROUP");

            // The lookup runs against the new table, so it also sees rows persisted earlier in
            // this loop. For example, with two active legacy rows for folio 5 and group "devs",
            // the first is persisted and the second is found and skipped. The query matches on
            // folio and group only.
            final PermissionGroupAO[] found = ao.find(
                    PermissionGroupAO.class,
                    Query.select().where("FOLIO_ID = ? AND GRANTED_GROUP = ?", folioId, grantedGroup)
            );

            // A missing or empty result means no row matched, so this is the only case in which an
            // active row is written.
            if (found == null || found.length == 0) {
                permissionGroupDao.persist(systemUser, copiedPermissionGroup); // PermissionGroupAO cannot be created if it's duplicate and not deleted
            }
        }
    }
}
