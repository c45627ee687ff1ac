/*
 * Reads and writes folio custom field definitions and their per-folio values through
 * ActiveObjects, converting rows to models with FolioCustomFieldMapper. Most definition reads
 * exclude soft-deleted rows via notDeletedClause, and changes to definitions are recorded as
 * before/after model pairs through auditChange. A folio's values are replaced as a whole: the
 * current values are diffed into a ChangeSet, all value rows are deleted, then recreated from the
 * new map. Deleting a definition first removes its values and clears portfolio ranking references
 * to it.
 */
package com.pridedor.folio.model.foliocustomfield;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.audit.ChangeSet;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.portfolio.PortfolioAO;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.db.AoUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioCustomFieldDao extends AuditedActiveObjectsDao<FolioCustomFieldAO, FolioCustomField>
{

	/**
	 * Column keys used alongside FolioCustomField.FOLIO_ID when value rows are created.
	 */
	public static final String CUSTOM_FIELD_ID = "CUSTOM_FIELD_ID";
	public static final String VALUE = "VALUE";
	
	@Autowired
	private FolioCustomFieldMapper folioCustomFieldMapper;
	
	
	/**
	 * Creates the row from a column-keyed map, such as one built by
	 * FolioCustomField.createFieldsMap, and returns it converted to a model.
	 */
	public FolioCustomField persist(FolioUser currentUser, Map<String, Object> fieldsMap)
	{
		final FolioCustomFieldAO ao = create(currentUser, fieldsMap);
		return folioCustomFieldMapper.toModel(ao);
	}
	
	/**
	 * Returns null rather than throwing when no row has the id.
	 */
	public FolioCustomField getFolioCustomField(Long fieldId) {
		final FolioCustomFieldAO ao = loadAO(fieldId);
		if(ao != null) {
			return folioCustomFieldMapper.toModel(ao);
		} else {
			return null;
		}
	}

	/**
	 * Only non-deleted fields of the folio are returned.
	 */
	public List<FolioCustomField> getFolioCustomFieldsFor(Long folioId) {

		final List<FolioCustomField> cfs = Lists.newArrayList();
		for (FolioCustomFieldAO ao : getFolioCustomFieldAOs(folioId)) {
			cfs.add(folioCustomFieldMapper.toModel(ao));
		}
		return cfs;
	}

	public void deleteFolioCustomFieldsFor(Long folioId)
	{
		FolioCustomFieldAO[] folioCustomFieldAOs = getFolioCustomFieldAOs(folioId);

		if (folioCustomFieldAOs != null)
			AoUtils.deleteEntitiesSafely(ao, folioCustomFieldAOs);
	}
	
	/**
	 * The original model is captured before the mapper overwrites the row, so the audit compares
	 * stored values with the new ones; the passed object is returned as is, not reloaded.
	 */
	public FolioCustomField update(FolioUser eventUser, FolioCustomField folioCustomField){
		Validate.notNull(folioCustomField, "FolioFormat object must not be null when updating");
		FolioCustomFieldAO folioCustomFieldAO = loadAO(folioCustomField.getId());
		if(folioCustomFieldAO == null){
			throw new EntityNotFoundException(FolioCustomFieldAO.class, folioCustomField.getId());
		}
		FolioCustomField originalCustomField = folioCustomFieldMapper.toModel(folioCustomFieldAO);
		folioCustomFieldMapper.update(folioCustomField, folioCustomFieldAO);
		folioCustomFieldAO.save();
		auditChange(eventUser, originalCustomField, folioCustomField);
		
		return folioCustomField;
	}

	/**
	 * Makes one field the folio's ranking field: every non-deleted field is unranked first, then
	 * the chosen one is ranked with ascending order. An id of -1, or any negative id, only clears
	 * ranking and returns null, as does an unknown id; the id must be non-null because it is
	 * unboxed for the comparison.
	 */
	public FolioCustomField updateRanking(FolioUser eventUser, Long folioId, Long id) {

		resetRanking(eventUser, folioId);
		if(id > -1L) {
			final FolioCustomFieldAO folioCustomFieldAO = loadAO(id);

			if (folioCustomFieldAO != null) {
				FolioCustomField before = folioCustomFieldMapper.toModel(folioCustomFieldAO);
				folioCustomFieldAO.setRanking(true);
				folioCustomFieldAO.setDescendant(false);
				folioCustomFieldAO.save();
				FolioCustomField after = folioCustomFieldMapper.toModel(folioCustomFieldAO);
				auditChange(eventUser, before, after);
				return after;
			}
		}
		return null;
	}

	/**
	 * Changes only the sort direction; returns null for an unknown id.
	 */
	public FolioCustomField updateRankingSort(FolioUser eventUser, Long id, boolean desc)
	{
		final FolioCustomFieldAO folioCustomFieldAO = loadAO(id);

		if(folioCustomFieldAO != null) {
			FolioCustomField before = folioCustomFieldMapper.toModel(folioCustomFieldAO);
			folioCustomFieldAO.setDescendant(desc);
			folioCustomFieldAO.save();
			FolioCustomField after = folioCustomFieldMapper.toModel(folioCustomFieldAO);
			auditChange(eventUser, before, after);
			return after;
		}
		return null;
	}

	/**
	 * A null id checks a new name against every non-deleted field of the folio; otherwise the
	 * field's own row is excluded, so saving field 7 under its unchanged name gives false. Names
	 * are compared with plain SQL equality.
	 */
	public boolean isDuplicate(Long folioId, String name, Long id) {
		if (id == null) {
			return ao.count(FolioCustomFieldAO.class, Query.select().where(duplicateClause(), folioId, name)) > 0;
		} else {
			return ao.count(FolioCustomFieldAO.class, Query.select().where(duplicateClauseForUpdate(), folioId, name, id)) > 0;
		}

	}

	/**
	 * Every field is saved and audited, even ones whose ranking is already false.
	 */
	private void resetRanking(FolioUser eventUser, Long folioId)
	{
		FolioCustomFieldAO[] folioCustomFieldAOs= getFolioCustomFieldAOs(folioId);

		if(folioCustomFieldAOs != null) {
			for(FolioCustomFieldAO folioCustomFieldAO : folioCustomFieldAOs) {
				FolioCustomField before = folioCustomFieldMapper.toModel(folioCustomFieldAO);
				folioCustomFieldAO.setRanking(false);
				folioCustomFieldAO.save();
				FolioCustomField after = folioCustomFieldMapper.toModel(folioCustomFieldAO);
				auditChange(eventUser, before, after);
			}
		}
	}

	/**
	 * Keys values by custom field id; if two rows share an id, the one read later wins.
	 */
	public Map<Long, String> getFolioCustomFieldValuesById(Folio folio)
	{
		Map<Long, String> values = Maps.newHashMap();

		for (FolioCustomFieldValue folioCustomFieldValue : getFolioCustomFieldValues(folio)) {
			values.put(folioCustomFieldValue.getCustomFieldId(), folioCustomFieldValue.getValue());
		}

		return values;
	}

	public List<FolioCustomFieldValue> getFolioCustomFieldValues(Folio folio) {
		List<FolioCustomFieldValue> values = Lists.newArrayList();

		// Matches on the FOLIO_ID column of the value table and skips soft-deleted value rows.
		for (FolioCustomFieldValueAO folioCustomFieldValueAO : ao.find(FolioCustomFieldValueAO.class, folioClause() + " AND " + notDeletedClause(), folio.getId())) {

			values.add(new FolioCustomFieldValue(folioCustomFieldValueAO.getCustomField().getId(), folioCustomFieldValueAO.getValue()));
		}

		return values;
	}

	/**
	 * Counts value rows holding a non-null value for the field, ignoring rows whose folio or field
	 * is soft-deleted; the aliases name the tables inside the join conditions.
	 */
	public int countUsage(Long customFieldId)
	{
		Query query = Query.select()
				.join(FolioAO.class, "FO.ID = CVO.FOLIO_ID")
				.join(FolioCustomFieldAO.class, "CF.ID = CVO.CUSTOM_FIELD_ID")
				.alias(FolioAO.class, "FO")
				.alias(FolioCustomFieldAO.class, "CF")
				.alias(FolioCustomFieldValueAO.class, "CVO")
				.where("CVO.CUSTOM_FIELD_ID = ? AND CVO.VALUE IS NOT NULL AND FO.DELETED_DATE IS NULL AND CF.DELETED_DATE IS NULL", customFieldId);

		return ao.count(FolioCustomFieldValueAO.class, query);
	}

	private String folioClause()
	{
		return FolioCustomField.FOLIO_ID + " = ?";
	}

	/**
	 * No deletion filter is applied, so every value row of the folio is removed.
	 */
	public void deleteFolioCustomFieldValues(Long folioId)
	{
		final FolioCustomFieldValueAO[] folioCustomFieldValueAOs = ao.find(FolioCustomFieldValueAO.class, folioClause(), folioId);

		AoUtils.deleteEntitiesSafely(ao, folioCustomFieldValueAOs);
	}

	/**
	 * A missing id is a no-op; a found row goes through the varargs delete so its values are
	 * cleaned up too.
	 */
	@Override
	public void delete(Long fieldId) {
		final FolioCustomFieldAO ao = loadAO(fieldId);

		if (ao != null)
		{
			delete(ao);
		}
	}

	@Override
	public void delete(FolioCustomFieldAO ... aos) {

		for(FolioCustomFieldAO folioCF : aos) {
			// Associated values and portfolio ranking references are removed before the base class
			// deletes the field rows.
			deleteAllAssociatedValues(folioCF.getId());
		}

		super.delete(aos);
	}

	/**
	 * Order matters: the current values must be read before they are deleted so the ChangeSet
	 * records the real difference, and the rows are then rewritten from the new map.
	 */
	public void updateFolioCustomFieldValues(FolioUser eventUser, Folio folio, Map<Long, String> customFieldValues) {
		final Map<Long, String> originalFolioCustomFieldValues = getFolioCustomFieldValuesById(folio);
		changeDao.persist(ChangeSet.customFieldsDiff(folio, originalFolioCustomFieldValues, customFieldValues)
				.setAuthor(eventUser)
				.setTimestamp(TimeUtils.now()));
		deleteFolioCustomFieldValues(folio.getId());
		setFolioCustomFieldValues(folio, customFieldValues);
	}

	public void copyFolioCustomFieldValues(FolioUser currentUser, Folio original, Folio clone) {
		Map<Long, String> clonedCustomFieldValues = Maps.newHashMap();
		// The original's in-memory values are copied into a fresh map, so the clone does not end
		// up holding the original's map instance.
		original.getCustomFieldValues().forEach(clonedCustomFieldValues::put);

		updateFolioCustomFieldValues(currentUser, clone, clonedCustomFieldValues);
	}

	/**
	 * Inserts rows without removing existing ones, so callers delete first, as
	 * updateFolioCustomFieldValues does. A null map does nothing; entries with a null field id get
	 * no row but stay in the map stored on the folio.
	 */
	public void setFolioCustomFieldValues(Folio folio, Map<Long, String> customFieldValues) {
		if(customFieldValues == null) return;

		for (Map.Entry<Long, String> customFieldValue : customFieldValues.entrySet()) {
			final Long customFieldId = customFieldValue.getKey();
			final String fieldValue = customFieldValue.getValue();

			if (customFieldId != null) {
				final Map<String, Object> fields = Maps.newHashMap();

				fields.put(FolioCustomField.FOLIO_ID, folio.getId());
				fields.put(CUSTOM_FIELD_ID, customFieldId);
				fields.put(VALUE, fieldValue);

				ao.create(FolioCustomFieldValueAO.class, fields);
			}
		}
		folio.setFolioCustomFieldValues(customFieldValues);
	}

	public java.util.Set<String> getAllValues(final Long customFieldId) {
		// A TreeSet with the default-locale Collator yields distinct values in locale-aware order,
		// gathered from all non-deleted value rows of the field across every folio.
		final Set<String> values = new TreeSet<>(Collator.getInstance());
		for (FolioCustomFieldValueAO folioCustomFieldValueAO : ao.find(FolioCustomFieldValueAO.class, "CUSTOM_FIELD_ID = ? AND " + notDeletedClause(), customFieldId)) {
			values.add(folioCustomFieldValueAO.getValue());
		}
		return values;

	}

	private String duplicateClause()
	{
		return FolioCustomField.FOLIO_ID + " = ? AND " + FolioCustomField.NAME + " = ? AND " + notDeletedClause();
	}

	/**
	 * Parameters bind in the order folio id, name, excluded id.
	 */
	private String duplicateClauseForUpdate()
	{
		return duplicateClause() + " AND " + FolioCustomField.ID + " <> ? ";
	}

	private FolioCustomFieldAO[] getFolioCustomFieldAOs(Long folioId)
	{
		// The alias lets the where clause qualify FOLIO_ID with CF.
		Query query = Query.select()
				.alias(FolioCustomFieldAO.class, "CF")
				.where("CF.FOLIO_ID = ? AND " + notDeletedClause(), folioId);

		return ao.find(FolioCustomFieldAO.class, query);
	}

	private void deleteAllAssociatedValues(Long customFieldId) {
		FolioCustomFieldValueAO[] values = ao.find(FolioCustomFieldValueAO.class, "CUSTOM_FIELD_ID = ?", customFieldId);
		AoUtils.deleteEntitiesSafely(ao, values);

		// Portfolios that ranked by this field have that reference cleared so they no longer point
		// at a deleted field.
		PortfolioAO[] portfolios = ao.find(PortfolioAO.class, "RANKING_FIELD_ID = ?", customFieldId);
		for(PortfolioAO portfolio : portfolios) {
			portfolio.setRankingFieldId(null);
			portfolio.save();
		}
	}

	public List<FolioCustomField> findByPartialName(String partialName) {
		List<FolioCustomField> folioCustomFields = new ArrayList<>();
		// All non-deleted fields are loaded and filtered in memory. The match is case-insensitive,
		// and a null partialName matches every field.
		List<FolioCustomFieldAO> folioCustomFieldAOs = Arrays.asList(ao.find(FolioCustomFieldAO.class, Query.select().where(notDeletedClause()).order(FolioCustomField.NAME + " ASC")));
		for (FolioCustomFieldAO folioCustomFieldAo : folioCustomFieldAOs) {
			if(folioCustomFieldAo.getName().toLowerCase().contains(StringUtils.defaultString(partialName).toLowerCase())) {
				folioCustomFields.add(folioCustomFieldMapper.toModel(folioCustomFieldAo));
			}
		}
		return folioCustomFields;
	}

	public List<FolioCustomField> getAllFolioCustomFields() {
		// No deletion filter here, unlike the other reads; the mapper copies the deleted date so
		// callers can tell soft-deleted fields apart.
		final FolioCustomFieldAO[] folioCFs = ao.find(FolioCustomFieldAO.class);

		final List<FolioCustomField> fcfs = Lists.newArrayList();
		for (FolioCustomFieldAO fcf : folioCFs) {
			fcfs.add(folioCustomFieldMapper.toModel(fcf));
		}
		return fcfs;
	}
}
