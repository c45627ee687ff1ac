/*
 * Stores and fetches PermissionGroupAO rows through Active Objects and converts them with
 * FolioGroupMapper. persist creates a row from a column-keyed map; update writes a changed group
 * and passes the old and new states to auditChange. Both list methods query by FOLIO_ID = ?,
 * getGroups also adding notDeletedClause(), and stream the rows into a list of models.
 */
package com.pridedor.folio.model.permission;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.expense.PositionAO;
import com.pridedor.folio.model.mappers.FolioGroupMapper;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PermissionGroupDao extends AuditedActiveObjectsDao<PermissionGroupAO, PermissionGroup>
{
    @Autowired
    private FolioGroupMapper folioGroupMapper;

    public PermissionGroup persist(FolioUser user, Map<String, Object> fields){
        PermissionGroupAO permissionGroupAO = create(user, fields);
        return folioGroupMapper.toModel(permissionGroupAO);
    }

    /**
     * Updates the existing folioGroup, throwing an EntityNotFoundException if the Folio admin does not exist.
     */
    public PermissionGroup update(FolioUser user, PermissionGroup folioGroup) {
        Validate.notNull(folioGroup, "PermissionGroup object must not be null when updating");
        // A group whose id matches no row ends in the exception before anything is saved.
        PermissionGroupAO permissionGroupAO = loadAO(folioGroup.getId());
        if (permissionGroupAO == null) {
            throw new EntityNotFoundException(PositionAO.class, folioGroup.getId());
        }
        // The old state is turned into a model before the mapper writes the new values onto the
        // row, so the audit sees both versions.
        PermissionGroup folioGroupOld = folioGroupMapper.toModel(permissionGroupAO);
        folioGroupMapper.update(folioGroup, permissionGroupAO);
        permissionGroupAO.save();
        auditChange(user, folioGroupOld, folioGroup);
        return folioGroup;
    }

    @Override
    public void delete(Long id) {
        delete(loadAO(id));
    }

    public PermissionGroup load(Long id){
        PermissionGroupAO permissionGroupAO = loadAO(id);
        // A missing row gives null here, while update throws for the same case.
        return permissionGroupAO == null ? null : folioGroupMapper.toModel(permissionGroupAO);
    }

    public List<PermissionGroup> getGroups(final long folioId){
        // getGroups(5) binds 5 to FOLIO_ID and adds the not-deleted condition; getAllGroups(5)
        // differs only in leaving that condition out.
        return getGroups(folioClause() + " AND " +	notDeletedClause(), folioId);
    }

    public List<PermissionGroup> getAllGroups(long folioId) {
        return getGroups(folioClause(), folioId);
    }

    private List<PermissionGroup> getGroups(String whereClause, Object... queryParams) {
        return getFolioGroups(Query.select(all(PermissionGroup.fields())).where(whereClause, queryParams));
    }

    private List<PermissionGroup> getFolioGroups(Query query) {
        final List<PermissionGroup> folioGroups = Lists.newArrayList();

        // Rows are mapped one by one as they stream in; the final list lets the anonymous callback
        // add to it.
        ao.stream(PermissionGroupAO.class, query, new EntityStreamCallback<PermissionGroupAO, Long>()
        {
            @Override
            public void onRowRead(PermissionGroupAO folioGroup)
            {
                folioGroups.add(folioGroupMapper.toModel(folioGroup));
            }
        });
        return folioGroups;
    }

    private String folioClause(){
        return PermissionGroupAO.FOLIO_ID + " = ?";
    }
}
