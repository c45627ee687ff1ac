package com.pridedor.folio.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.mappers.FolioFormatMapper;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * DAO for {@link FolioFormatAO} objects.
 */
@Service
public class FolioFormatDao extends AuditedActiveObjectsDao<FolioFormatAO, FolioFormat> {

    @Autowired
    private FolioFormatMapper folioFormatMapper;

    /**
     * Persist a new format with these fields
     * 
     * @param user
     *            : the current user
     * @param fields
     *            : fields of the new format
     * @return The new FolioFormat model object just persisted.
     */
    public FolioFormat persist(FolioUser user, Map<String, Object> fields) {
        // Logs here as well as in create, so a persist logs the field map twice.
        logDebug("creating a new entity of type %s with fields %s", entityType.getName(), fields);
        FolioFormatAO folioFormatAO = create(user, fields);
        return folioFormatMapper.toModel(folioFormatAO);
    }

    /**
     * Load the format with this id
     * 
     * @param id
     *            : id to load
     * @return the FolioFormat model object corresponding to the given id
     */
    public FolioFormat load(Long id) {
        FolioFormatAO ao = loadAO(id);
        if (ao != null) {
            return folioFormatMapper.toModel(ao);
        }
        return null;
    }

    /**
     * Get the format corresponding to the given folio id and type (IMPORT / EXPORT)
     * 
     * @param folioId
     *            id of the folio
     * @param type
     *            type of the format (IMPORT / EXPORT)
     * @return the FolioFormat corresponding to the given folio id and type (IMPORT / EXPORT)
     */
    public FolioFormat getFormatFor(long folioId, FormatType type) {
        // Only non-deleted rows match; if several match, the first one returned by the database is
        // used and the order is not fixed.
        Query query = Query.select().where(
                FolioFormat.FOLIO_ID + " = ? AND " + FolioFormat.FORMAT_TYPE + " = ? AND " + notDeletedClause(),
                folioId, type.name());
        FolioFormatAO[] folioFormatAOs = ao.find(FolioFormatAO.class, query);
        // Returns null rather than throwing when no format exists for the folio and type.
        if (folioFormatAOs != null && folioFormatAOs.length > 0) {
            return folioFormatMapper.toModel(folioFormatAOs[0]);
        }
        return null;
    }

    /**
     * Get the non-deleted formats for given folio id
     * 
     * @param folioId
     *            : id of the folio
     * @return list of the non-deleted formats for the given folio id
     */
    public List<FolioFormat> getFormats(long folioId) {
        // Excludes soft-deleted formats; getAllFormats returns them too.
        return getFormats(folioClause() + AND + notDeletedClause(), folioId);
    }

    /**
     * Get all formats for the given folio, if any
     *
     * @param folioId
     *            id of the folio
     * @return the list of formats, or empty list if none
     */
    public List<FolioFormat> getAllFormats(Long folioId) {
        return getFormats(folioClause(), folioId);
    }

    private List<FolioFormat> getFormats(String criteria, Object... criteriaParams) {
        final List<FolioFormat> formats = Lists.newArrayList();
        // Selects only the listed columns, so every field the mapper reads must appear in
        // FolioFormat.fields().
        Query query = Query.select(all(FolioFormat.fields())).where(criteria, criteriaParams);
        // Rows are streamed and mapped one at a time; the list is empty, never null, when nothing
        // matches.
        ao.stream(FolioFormatAO.class, query, new EntityStreamCallback<FolioFormatAO, Long>() {
            @Override
            public void onRowRead(FolioFormatAO folioFormatAO) {
                formats.add(folioFormatMapper.toModel(folioFormatAO));
            }
        });
        return formats;
    }

    /**
     * Update the FolioFormat object's attributes
     * 
     * @param user
     *            : user making the change
     * @param format
     *            : FolioFormat object to update, must be not null
     * @return the updated FolioFormat model object
     */
    public FolioFormat update(FolioUser user, FolioFormat format) {
        Validate.notNull(format, "FolioFormat object must not be null when updating");
        FolioFormatAO folioFormatAO = loadAO(format.getId());

        if (folioFormatAO == null) {
            throw new EntityNotFoundException(FolioFormatAO.class, format.getId());
        }
        // The original state is captured before the mapper overwrites the entity, so the audit can
        // compare old and new values.
        FolioFormat originalFolioFormat = folioFormatMapper.toModel(folioFormatAO);
        folioFormatMapper.update(format, folioFormatAO);
        folioFormatAO.save();
        auditChange(user, originalFolioFormat, format);
        // Returns the passed-in model, not one re-read from the database.
        return format;
    }

    @Override
    public void delete(Long primaryKey) {
        // If no entity has this key, loadAO returns null and the varargs delete receives a
        // one-element array holding null.
        delete(loadAO(primaryKey));
    }

    private String folioClause() {
        return FolioFormat.FOLIO_ID + " = ?";
    }
}
