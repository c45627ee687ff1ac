/*
 * Stores Change models as ENTITY_CHANGE rows and reads them back as Change models. Each lookup
 * joins clause fragments with AND and passes parameters in the same order as the ? placeholders,
 * naming the entity type by its simple class name. Every read goes through findChangeAOsFor, which
 * streams matching rows into a list. ChangeMapper then converts each row, and the caller's model
 * class is set on the resulting Change.
 */
package com.pridedor.folio.model.audit;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.GenericActiveObjectsDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityChangeDao extends GenericActiveObjectsDao<EntityChangeAO> {

    @Autowired
    private ChangeMapper changeMapper;

    /**
     * Creates a row from a column map and returns it mapped back to a Change.
     */
    public Change persist(Map<String, Object> fields) {
        return changeMapper.toModel(create(fields));
    }

    public void persist(ChangeSet changes) {
        for (Change change : changes.list()) {
            persist(change);
        }
    }

    /**
     * Unlike persist(Map), this does not map the created row back or return it.
     */
    public void persist(Change change) {
        create(change.asFieldsMap());
    }

    public List<Change> findChangesFor(Class<? extends AbstractModel> modelClass, Long entityId) {
        return findChangesFor(modelClass,
                entityTypeClause() + " AND " + entityIdClause(),
                modelClass.getSimpleName(),
                entityId);
    }
    
    public List<Change> findChangesFor(Class<? extends AbstractModel> modelClass, Long entityId, Date since) {
        // A null since falls back to the unfiltered lookup instead of binding null.
        if (since == null) {
            return findChangesFor(modelClass, entityId);
        }

        // The timestamp clause uses >=, so a change stamped exactly at since is returned, which
        // matches ChangeSet.onOrAfter.
        return findChangesFor(modelClass,
                entityTypeClause() + " AND " + entityIdClause() + " AND " + timestampClause(),
                modelClass.getSimpleName(),
                entityId,
                since);
    }

    public List<Change> findChangesFor(Class<? extends AbstractModel> modelClass, Long entityId, String field) {
        return findChangesFor(modelClass,
                entityTypeClause() + " AND " + entityIdClause() + " AND " + fieldClause(),
                modelClass.getSimpleName(),
                entityId,
                field);
    }

    /**
     * Leaves out rows with no author and rows authored by "folio_system".
     */
    public List<Change> findNormalUserChangesFor(Class<? extends AbstractModel> modelClass, Long entityId, String field) {
        return findChangesFor(modelClass,
                entityTypeClause() + " AND " + entityIdClause() + " AND " + fieldClause() + " AND " + normalUserClause(),
                modelClass.getSimpleName(),
                entityId,
                field,
                "folio_system");
    }

    /**
     * The query sets no ordering; adding the result to a ChangeSet sorts it newest-first. The
     * model class is set on each mapped Change because the row stores only the simple class name.
     */
    public List<Change> findChangesFor(Class<? extends AbstractModel> modelClass, String criteria, Object... criteriaParams) {
        List<Change> changes = Lists.newArrayList();
        
        List<EntityChangeAO> changeAOs = findChangeAOsFor(criteria, criteriaParams);
        
        for (EntityChangeAO changeAO : changeAOs) {
            Change change = changeMapper.toModel(changeAO);
            change.setEntityClass(modelClass);
            changes.add(change);
        }
        
        return changes;
    }

    public List<Change> findChangesFor(final AbstractModel entity) {
        return findChangesFor(entity.getClass(), entity.getId());
    }

    public List<Change> findChangesFor(final AbstractModel entity, Date since) {
        return findChangesFor(entity.getClass(), entity.getId(), since);
    }

    public List<Change> findDeletionsFor(AbstractModel entity) {
        // Applies the same type and id filters, plus the operation column equal to
        // ChangeOperation.DELETE.
        return findChangesFor(entity.getClass(),
                entityTypeClause() + " AND " + entityIdClause() + " AND " + operationClause(),
                entity.getClass().getSimpleName(),
                entity.getId(),
                ChangeOperation.DELETE);
    }

    private List<EntityChangeAO> findChangeAOsFor(String criteria, Object... criteriaParams) {
        final List<EntityChangeAO> changes = Lists.newArrayList();

        Query query = Query.select(all(Change.fields()))
                .where(criteria, criteriaParams);

        // Rows are collected through the stream callback; the list is final so that the anonymous
        // class can add to it.
        ao.stream(EntityChangeAO.class, query, new EntityStreamCallback<EntityChangeAO, Long>() {
            @Override public void onRowRead(EntityChangeAO entityChangeAO) {
                changes.add(entityChangeAO);
            }
        });
        
        return changes;
    }

    public void deleteChangesFor(Class<? extends AbstractModel> modelClass, Long entityId) {
        // Finds every change row for the given type and id, then removes them through the base
        // class's delete.
        Query query = Query.select(all(Change.fields()))
                .where(entityTypeClause() + " AND " + entityIdClause(), modelClass.getSimpleName(), entityId);

        delete(ao.find(EntityChangeAO.class, query));
    }

    public void delete(ChangeSet changes) {
        for (Change change : changes.list()) {
            // Rows are removed one at a time by each change's id.
            delete(change.getId());
        }
    }

    private String entityIdClause() {
        return EntityChangeAO.ENTITY_ID + " = ?";
    }

    private String entityTypeClause() {
        return EntityChangeAO.ENTITY + " = ?";
    }

    private String operationClause() {
        return EntityChangeAO.OPERATION + " = ?";
    }

    private String timestampClause() {
        return EntityChangeAO.TIMESTAMP + " >= ?";
    }

    private String fieldClause() {
        return EntityChangeAO.FIELD + " = ?";
    }

    private String normalUserClause() {
        return EntityChangeAO.AUTHOR + " IS NOT NULL AND " + EntityChangeAO.AUTHOR + " <> ?";
    }
}
