/*
 * Wraps the generic ActiveObjects DAO so that creating, updating, hard-deleting and soft-deleting
 * entities each leave a matching trail in EntityChangeDao. Changes are keyed by the entity id and
 * by the model class bound as the second type argument, which the constructor finds by reflection.
 * Updates are recorded as a field-by-field diff of the before and after models, and subclasses may
 * narrow that diff.
 */
package com.pridedor.folio.model.audit;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.GenericActiveObjectsDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.calendaring.TimeUtils;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Logs changes that are saved.
 *
 * Extend this class for DAOs that save audited entities
 */
public abstract class AuditedActiveObjectsDao<E extends Entity, M extends ReplicableModel<M>>
    extends GenericActiveObjectsDao<E>
    implements AuditedDao<E, M> {

        @Autowired
        protected EntityChangeDao changeDao;

        protected final Class<M> modelType;

    

        protected AuditedActiveObjectsDao() {

            // Reads M from the direct superclass's type arguments: AttachmentDao extends
            // AuditedActiveObjectsDao<AttachmentAO, Attachment> gives Attachment. A subclass must
            // bind both arguments directly, or this cast fails.
            modelType = (Class) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        }

    

        @Override
        public E create(FolioUser user, Map<String, Object> fields) {
            E entity = super.create(fields);
            // The row is created first because the creation change needs its generated id.
            changeDao.persist(Change.creation(modelType, entity.getId()).by(user).on(TimeUtils.now()));
            return entity;
        }

    

        protected void auditChange(FolioUser user, M modelBefore, M modelAfter) {
            // The diff between the two models is stamped with the user and the current time, then
            // filtered by changesToRecordOnUpdate before it is persisted.
            changeDao.persist(changesToRecordOnUpdate(ChangeSet.diff(modelBefore, modelAfter).setAuthor(user).setTimestamp(TimeUtils.now())));
        }

    

        // Subclasses wishing to persist particular changes should override

        protected ChangeSet changesToRecordOnUpdate(ChangeSet diff) {
            // By default audits all changes

            return diff;
        }

    

        @Override
        public void delete(M model) {
            delete(model.getId());
        }

    

        @Override
        public void delete(E... rawEntities) {
            for(E rawEntity : rawEntities) {
                // Each entity's change history is cleared before the rows themselves are deleted.
                changeDao.deleteChangesFor(modelType, rawEntity.getId());
            }
            super.delete(rawEntities);
        }

    

        /** Soft-delete the given entity and record this as a change */

        @Override
        public void softDelete(FolioUser folioUser, long id) {
            softDelete(folioUser, (E) loadAO(id));
        }

    

        @Override
        public void softDelete(FolioUser folioUser, M model) {
            softDelete(folioUser, model.getId().longValue());
        }

    

        @Override
        public void softDelete(FolioUser user, E... entities) {
            for(E entity : entities) {
                // Each entity gets its own deletion change, which Change.rollback reverses by
                // clearing the deleted date.
                softDelete(entity.getId());
                changeDao.persist(Change.deletion(modelType, entity.getId()).by(user).on(TimeUtils.now()));
            }
        }
}
