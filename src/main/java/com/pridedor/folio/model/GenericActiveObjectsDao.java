package com.pridedor.folio.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.db.AoUtils;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

import net.java.ao.RawEntity;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of a generic DAO, based on {@link ActiveObjects}.
 *
 * @param <E>
 *            the data model entity managed by this DAO.
 */
public abstract class GenericActiveObjectsDao<E extends Entity> extends AbstractLoggable {

    public static final String AND = " AND ";
    public static final String OR = " OR ";
    @Autowired
    protected ActiveObjects ao;
    /**
     * Runtime extractor of the entity parameterized type.
     */
    protected final Class<E> entityType = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass())
            .getActualTypeArguments()[0];

    /**
     * Delete an object with the given primary key.
     * 
     * @param primaryKey
     *            the primary key of the object to delete.
     */
    public void delete(Long primaryKey) {
        logDebug("deleting entity of type %s with primary key = %s", entityType.getName(), primaryKey);
        E entity = ao.get(entityType, primaryKey);
        if (entity != null) {
            // Flushes pending changes for the entity before deleting it.
            ao.flush(new RawEntity[] { entity });
            // Does nothing when no entity has the key.
            delete(entity);
        }
    }

    /**
     * Load an object with the given primary key.
     * 
     * @param primaryKey
     *            the object primary key.
     * @return the loaded object, or <code>null</code>.
     */
    public E loadAO(Long primaryKey) {
        E entity = ao.get(entityType, primaryKey);
        if (entity != null) {
            logDebug("loaded entity %s for id %s", entity, primaryKey);
        } else {
            final String message = "could not find entity of type " + entityType + " with key " + primaryKey;
            logInfo(message);
        }
        return entity;
    }

    /**
     * Create a new entity.
     * 
     * @param fields
     *            the base field declaration.
     * @return the entity.
     */
    protected E create(Map<String, Object> fields) {
        logDebug("creating a new entity of type %s with fields %s", entityType.getName(), fields);
        return ao.create(entityType, fields);
    }

    /**
     * Update and persist an existing entity.
     * 
     * @param entity
     *            the entity to update.
     */
    protected void save(E entity) {
        logDebug("saving entity of type %s", entityType);
        entity.save();
    }

    /**
     * Delete entities.
     * 
     * @param entities
     *            the entities to delete.
     */
    public void delete(E... entities) {
        logDebug("deleting %d entities of type %s", entities.length, entityType.getName());
        // An empty call skips preDelete and the deletion itself.
        if (entities.length > 0) {
            preDelete(entities);
            AoUtils.deleteEntitiesSafely(ao, entities);
        }
    }

    /**
     * Soft delete an entity.
     * 
     * @param primaryKey
     *            the entity primary key.
     */
    public void softDelete(Long primaryKey) {
        logDebug("soft deleting entity with primary key = %s of type %s", primaryKey, entityType.getName());
        E entity = ao.get(entityType, primaryKey);
        if (entity != null) {
            // Soft delete only stamps the deleted date; notDeletedClause then hides the row while
            // it stays in the table.
            entity.setDeletedDate(TimeUtils.now());
            entity.save();
        }
    }

    /**
     * Recover a soft deleted entity.
     * 
     * @param primaryKey
     *            the entity primary key.
     */
    public void recover(Long primaryKey) {
        logDebug("recovering entity with primary key = %s of type %s", primaryKey, entityType.getName());
        E entity = ao.get(entityType, primaryKey);
        if (entity != null) {
            // Clearing the date makes the row visible again to queries using notDeletedClause.
            entity.setDeletedDate(null);
            entity.save();
        }
    }

    /**
     * Override this method to pre-process entities being deleted.
     *
     * @param entities
     *            entities that will be deleted
     */
    protected void preDelete(E... entities) {
        // By default do nothing
    }

    /**
     * @return the subclause to filter on not deleted entities.
     */
    protected String notDeletedClause() {
        return "DELETED_DATE IS NULL";
    }

    /**
     * @param fields
     *            fields array
     * @return the given fields as 'all fields'
     */
    protected String all(String[] fields) {
        // Joins without spaces, e.g. {"ID", "TYPE"} gives "ID,TYPE".
        return StringUtils.join(fields, ",");
    }

    /**
     * @param fields
     *            names array
     * @return the given fields as a comma separated list of them
     */
    protected String fields(String... fields) {
        return StringUtils.join(fields, ",");
    }
}
