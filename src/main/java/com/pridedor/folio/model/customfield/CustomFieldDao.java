/*
 * Stores and queries custom field definitions and the values attached to expenses and positions,
 * using Active Objects through the audited base DAO. Definitions are CustomFieldAO rows scoped by
 * folio and type. Values live in two tables, CustomFieldValueAO for expenses and
 * CustomPositionFieldValueAO for positions, which share the CUSTOM_FIELD_ID and VALUE columns.
 * Reads stream rows and convert each one with the injected mapper, and most folio-scoped lookups
 * add the base class notDeletedClause. Writing values deletes the old rows before inserting new
 * ones, and only after checking the field id against the folio's fields of the matching type.
 * Deleting a definition clears its values from both tables before the base delete runs.
 */
package com.pridedor.folio.model.customfield;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.comparator.DistinctCustomFieldComparator;
import com.pridedor.folio.model.expense.ExpenditureAO;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseAO;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionAO;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.db.AoUtils;

import java.text.Collator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomFieldDao extends AuditedActiveObjectsDao<CustomFieldAO, CustomField> {

    /**
     * Column names shared by both value tables, used in the query field lists and in the maps
     * passed to ao.create.
     */
    private static final String CUSTOM_FIELD_ID = "CUSTOM_FIELD_ID";
    private static final String VALUE = "VALUE";

    @Autowired private CustomFieldMapper customFieldMapper;

    /**
     * Creates the row from a column map, such as the one CustomField.createFieldsMap builds,
     * through the base class create that takes the user. It returns the stored row converted to a
     * model.
     */
    public CustomField persist(FolioUser user, Map<String, Object> fields) {
        logDebug("creating a new entity of type %s with fields %s", entityType.getName(), fields);
        CustomFieldAO customFieldAO = create(user, fields);
        return customFieldMapper.toModel(customFieldAO);
    }

    /**
     * Copies one type of field from source to destination and returns a map from source field id
     * to new field id, for example {12=40, 13=41}. Source fields that are deleted get no entry.
     * Fields whose name exactly equals an existing destination field of that type (one passing
     * notDeletedClause) also get no entry.
     */
    public Map<Long, Long> copyCustomFields(FolioUser user, Folio source, Folio destination, CustomFieldType type) {
        // Read once before the loop; indexOf compares with equals, so names that differ only in
        // case count as different.
        List<String> existingFieldNames = getCustomFieldsNameFor(destination, type);
        Map<Long, Long> customFieldsMapping = Maps.newHashMap();
        for(CustomField customField : source.getCustomFields(type)) {
            if(!customField.isDeleted() && existingFieldNames.indexOf(customField.getName()) < 0) {
                CustomField newField = persist(
                        user,
                        CustomField.createFieldsMap(
                                customField.getName(),
                                destination.getId(),
                                customField.getStyle(),
                                customField.getOptions(),
                                customField.getType(),
                                customField.isRequired()));
                customFieldsMapping.put(customField.getId(), newField.getId());
            }
        }
        return customFieldsMapping;
    }

    /**
     * Runs the per-type copy for each CustomFieldType constant and merges the results. Keys cannot
     * collide because each source field row has a single TYPE.
     */
    public Map<Long, Long> copyAllCustomFields(FolioUser user, Folio source, Folio destination) {
        Map<Long, Long> customFieldsMapping = Maps.newHashMap();
        for (CustomFieldType type : CustomFieldType.values()) {
            customFieldsMapping.putAll(copyCustomFields(user, source, destination, type));
        }
        return customFieldsMapping;
    }

    /**
     * Returns null for a null id and also when loadAO yields no row.
     */
    public CustomField getCustomField(Long id) {
        if (id == null) {
            return null;
        }
        CustomFieldAO ao = loadAO(id);
        if (ao != null) {
            return customFieldMapper.toModel(ao);
        }
        return null;
    }

    /**
     * Returns fields of every type for the folio, filtered by notDeletedClause; getAllCustomFields
     * below omits that filter.
     */
    public List<CustomField> getCustomFields(Long folioId) {
        return getCustomFields(folioClause() + " AND " + notDeletedClause(), folioId);
    }

    /**
     * Searches across every folio and joins the folio row, so fields of deleted folios are
     * excluded as well as deleted fields. The TreeSet keeps one field for each group that
     * DistinctCustomFieldComparator ranks equal, so the set can be smaller than the row count.
     */
    public Set<CustomField> getCustomFieldsFor(CustomFieldType type) {
        Set<CustomField> fields = new TreeSet<>(new DistinctCustomFieldComparator());
        fields.addAll(list(Query.select(all(CustomField.fields()))
                .alias(CustomFieldAO.class, "CF")
                .alias(FolioAO.class, "FO")
                .join(FolioAO.class, "CF.FOLIO_ID = FO.ID")
                .where(typeClause() + " AND " + "CF.DELETED_DATE IS NULL" + " AND " + "FO.DELETED_DATE IS NULL",
                        type.name())));
        return fields;
    }

    public List<CustomField> getAllCustomFields(Long folioId) {
        return getCustomFields(folioClause(), folioId);
    }

    public List<CustomField> getCustomFieldsFor(Folio folio, CustomFieldType type) {
        // Parameters bind in clause order: the folio id for FOLIO_ID, then the type name for TYPE.
        return getCustomFields(folioClause() + " AND " + typeClause() + " AND " + notDeletedClause(), folio.getId(), type.name());
    }

    public List<String> getCustomFieldsNameFor(Folio folio, CustomFieldType type) {
        List<String> customFieldNames = Lists.newArrayList();
        for(CustomField field : getCustomFields(folioClause() + " AND " + typeClause() + " AND " + notDeletedClause(),
                folio.getId(),
                type.name())) {
            customFieldNames.add(field.getName());
        }
        return customFieldNames;
    }

    /**
     * Shared path for the folio-scoped lookups; the placeholders in criteria are bound in order
     * from criteriaParams.
     */
    private List<CustomField> getCustomFields(String criteria, Object... criteriaParams) {
        return list(Query.select(all(CustomField.fields())).where(criteria, criteriaParams));
    }

    /**
     * Maps field id to stored text for one expense and skips null values. If two rows exist for
     * one field, the row streamed last overwrites the earlier one.
     */
    public Map<Long, String> getCustomFieldValues(Expense expense) {
        final Map<Long, String> values = Maps.newHashMap();
        Query query = Query.select(fields("ID", CUSTOM_FIELD_ID, VALUE))
                .where("EXPENSE_ID = ? AND VALUE IS NOT NULL AND " + notDeletedClause(), expense.getId());
        ao.stream(CustomFieldValueAO.class, query, new EntityStreamCallback<CustomFieldValueAO, Long>() {
            @Override
            public void onRowRead(CustomFieldValueAO customFieldValueAO) {
                values.put(customFieldValueAO.getCustomField().getId(), customFieldValueAO.getValue());
            }
        });
        return values;
    }

    /**
     * Same as the expense variant, but reads the position value table through POSITION_ID.
     */
    public Map<Long, String> getCustomFieldValues(Position position) {
        final Map<Long, String> values = Maps.newHashMap();
        Query query = Query.select(fields("ID", CUSTOM_FIELD_ID, VALUE))
                .where("POSITION_ID = ? AND VALUE IS NOT NULL AND " + notDeletedClause(), position.getId());
        ao.stream(CustomPositionFieldValueAO.class, query, new EntityStreamCallback<CustomPositionFieldValueAO, Long>() {
            @Override
            public void onRowRead(CustomPositionFieldValueAO customFieldValueAO) {
                values.put(customFieldValueAO.getCustomField().getId(), customFieldValueAO.getValue());
            }
        });
        return values;
    }

    /**
     * Replaces the whole set of values, because every stored value of the expense is removed
     * first. Example: stored {5=a, 6=b} updated with {5=c} leaves only {5=c}.
     */
    public void updateCustomFieldValues(Folio folio, Expense expense, Map<Long, String> values) {
        deleteCustomFieldValues(expense.getId());
        setCustomFieldValues(folio, expense, values);
    }

    public void updateCustomFieldValues(Folio folio, Position position, Map<Long, String> values) {
        deleteCustomPositionFieldValues(position.getId());
        setCustomFieldValues(folio, position, values);
    }

    /**
     * A null map does nothing. The allowed field list is fetched once per call and each entry is
     * checked against it, so ids belonging to another folio or type are ignored.
     */
    public void setCustomFieldValues(Folio folio, Expense expense, Map<Long, String> values) {
        if (values != null) {
            List<CustomField> fields = getCustomFieldsFor(folio, CustomFieldType.customFieldTypeFor(expense));
            values.forEach((fieldId, value) -> setCustomFieldValue(expense, fields, fieldId, value));
        }
    }

    public void setCustomFieldValues(Folio folio, Position position, Map<Long, String> values) {
        if (values != null) {
            List<CustomField> fields = getCustomFieldsFor(folio, CustomFieldType.customFieldTypeFor(position));
            values.forEach((fieldId, value) -> setCustomFieldValue(position, fields, fieldId, value));
        }
    }

    /**
     * Sets a single value, fetching the allowed field list again on every call.
     */
    public void setCustomFieldValue(Folio folio, Position position, Long fieldId, String value) {
        List<CustomField> fields = getCustomFieldsFor(folio, CustomFieldType.customFieldTypeFor(position));
        setCustomFieldValue(position, fields, fieldId, value);
    }

    public void deleteCustomFieldValue(Long expenseId, Long fieldId) {
        CustomFieldValueAO[] customFieldValueAOs = ao.find(CustomFieldValueAO.class, "EXPENSE_ID = ? AND CUSTOM_FIELD_ID = ?",
                expenseId, fieldId);
        AoUtils.deleteEntitiesSafely(ao, customFieldValueAOs);
    }

    public void deleteCustomFieldValues(Long expenseId) {
        CustomFieldValueAO[] customFieldValueAOs = ao.find(CustomFieldValueAO.class, "EXPENSE_ID = ?", expenseId);
        AoUtils.deleteEntitiesSafely(ao, customFieldValueAOs);
    }

    public void deleteCustomPositionFieldValue(Long positionId, Long fieldId) {
        CustomPositionFieldValueAO[] customFieldValueAOs = ao.find(CustomPositionFieldValueAO.class, "POSITION_ID = ? AND CUSTOM_FIELD_ID = ?",
                positionId, fieldId);
        AoUtils.deleteEntitiesSafely(ao, customFieldValueAOs);
    }

    public void deleteCustomPositionFieldValues(Long positionId) {
        CustomPositionFieldValueAO[] customFieldValueAOs = ao.find(CustomPositionFieldValueAO.class, "POSITION_ID = ?", positionId);
        AoUtils.deleteEntitiesSafely(ao, customFieldValueAOs);
    }

    /**
     * Only name, options, style and required change; type and folio keep their stored values. The
     * original model is built before the setters run, so auditChange receives the before state and
     * the caller's new state.
     */
    public CustomField update(FolioUser user, CustomField customField) {
        CustomFieldAO customFieldAO = loadAO(customField.getId());

        CustomField originalCustomField = customFieldMapper.toModel(customFieldAO);
        customFieldAO.setName(customField.getName());
        customFieldAO.setOptions(customField.getOptions());
        customFieldAO.setStyle(customField.getStyle());
        customFieldAO.setRequired(customField.isRequired());
        save(customFieldAO);

        auditChange(user, originalCustomField, customField);
        return customFieldMapper.toModel(customFieldAO);
    }

    /**
     * A name counts as a duplicate when another field with the same folio, name and type passes
     * notDeletedClause. With a null id the check is for a new field. With an id, that field's own
     * row is excluded, so saving field 7 under its current name is not a duplicate.
     */
    public boolean isDuplicate(Long folioId, String name, CustomFieldType type, Long id) {
        return isDuplicate(folioId, name, type.name(), id);
    }

    public boolean isDuplicate(Long folioId, String name, String type, Long id) {
        if (id == null) {
            return ao.count(CustomFieldAO.class, Query.select().where(duplicateClause(), folioId, name, type)) > 0;
        }
        return ao.count(CustomFieldAO.class, Query.select().where(duplicateClauseForUpdate(), folioId, name, type, id)) > 0;
    }

    @Override
    public void delete(Long id) {
        CustomFieldAO customFieldAO = loadAO(id);
        if (customFieldAO != null) {
            delete(customFieldAO);
        }
    }

    @Override
    public void delete(CustomFieldAO... customFieldAOs) {
        for(CustomFieldAO customFieldAO : customFieldAOs) {
            deleteAllAssociatedValues(customFieldAO.getId());
        }
        super.delete(customFieldAOs);
    }

    /**
     * Counts only non-null values whose expenditure and field are both undeleted. TEAM reads
     * positions and REVENUE adds positions and expenses; ACTUAL and FOLIO fall to the default and
     * read expenses.
     */
    public int countUsage(Long customFieldId, CustomFieldType type) {
        switch(type) {
            case TEAM:
                return countUsageForPositions(customFieldId);
            case REVENUE:
                return countUsageForPositions(customFieldId) + countUsageForExpenses(customFieldId);
            default:
                return countUsageForExpenses(customFieldId);
        }
    }

    /**
     * Returns distinct values sorted by the default-locale Collator. For REVENUE both tables feed
     * one set, so a value found in both appears only once.
     */
    public Set<String> getAllValues(Long customFieldId, CustomFieldType type) {
        switch (type) {
            case TEAM:
                return getAllPositionValues(customFieldId);
            case REVENUE:
                Set<String> values = new TreeSet<>(Collator.getInstance());
                values.addAll(getAllPositionValues(customFieldId));
                values.addAll(getAllExpenseValues(customFieldId));
                return values;
            default:
                return getAllExpenseValues(customFieldId);
        }
    }

    private Set<String> getAllExpenseValues(final Long customFieldId) {
        final Set<String> values = new TreeSet<>(Collator.getInstance());

        Query expenseCfValuesQuery = customFieldValuesQuery(customFieldId, ExpenseAO.class);
        ao.stream(CustomFieldValueAO.class, expenseCfValuesQuery, new EntityStreamCallback<CustomFieldValueAO, Long>() {
            @Override
            public void onRowRead(CustomFieldValueAO customFieldValueAO) {
                values.add(customFieldValueAO.getValue());
            }
        });

        return values;
    }

    private Set<String> getAllPositionValues(final Long customFieldId) {
        final Set<String> values = new TreeSet<>(Collator.getInstance());

        Query positionCfValuesQuery = customFieldValuesQuery(customFieldId, PositionAO.class);
        ao.stream(CustomPositionFieldValueAO.class, positionCfValuesQuery, new EntityStreamCallback<CustomPositionFieldValueAO, Long>() {
            @Override
            public void onRowRead(CustomPositionFieldValueAO customPositionFieldValueAO) {
                values.add(customPositionFieldValueAO.getValue());
            }
        });

        return values;
    }

    /**
     * Builds the join used both to list values and to count them. PositionAO selects the position
     * value table joined on POSITION_ID; any other ExpenditureAO class selects the expense table
     * joined on EXPENSE_ID. The aliases CVO, EX and CF are the names the join and where strings
     * refer to.
     */
    private Query customFieldValuesQuery(Long customFieldId, Class<? extends ExpenditureAO> expenditureClass) {
        return Query.select(fields("ID", VALUE))
                    .join(expenditureClass, "EX.ID = CVO." + (expenditureClass == PositionAO.class ? "POSITION_ID" : "EXPENSE_ID"))
                    .join(CustomFieldAO.class, "CF.ID = CVO.CUSTOM_FIELD_ID")
                    .alias(expenditureClass == PositionAO.class ? CustomPositionFieldValueAO.class : CustomFieldValueAO.class, "CVO")
                    .alias(expenditureClass, "EX")
                    .alias(CustomFieldAO.class, "CF")
                    .where("CVO.CUSTOM_FIELD_ID = ? AND CVO.VALUE IS NOT NULL AND EX.DELETED_DATE IS NULL AND CF.DELETED_DATE IS NULL",
                            customFieldId);
    }

    private int countUsageForPositions(Long customFieldId) {
        Query query = customFieldValuesQuery(customFieldId, PositionAO.class);
        return ao.count(CustomPositionFieldValueAO.class, query);
    }

    private int countUsageForExpenses(Long customFieldId) {
        Query query = customFieldValuesQuery(customFieldId, ExpenseAO.class);
        return ao.count(CustomFieldValueAO.class, query);
    }

    /**
     * Clears both tables because a single field id may hold values on expenses and on positions.
     */
    private void deleteAllAssociatedValues(Long customFieldId) {
        CustomFieldValueAO[] customFieldValueAOs = ao.find(CustomFieldValueAO.class, "CUSTOM_FIELD_ID = ?", customFieldId);
        AoUtils.deleteEntitiesSafely(ao, customFieldValueAOs);

        CustomPositionFieldValueAO[] customPositionFieldValueAOs = ao.find(CustomPositionFieldValueAO.class, "CUSTOM_FIELD_ID = ?", customFieldId);
        AoUtils.deleteEntitiesSafely(ao, customPositionFieldValueAOs);
    }

    private String duplicateClause() {
        return folioClause() + " AND " + nameClause() + " AND " + typeClause() + " AND " + notDeletedClause();
    }
    /**
     * The trailing ID <> ? is bound by the last parameter, so the id must follow folio id, name
     * and type.
     */
    private String duplicateClauseForUpdate() {
        return duplicateClause() + " AND " + "ID" + " <> ? ";
    }

    private String folioClause() {
        return "FOLIO_ID = ?";
    }

    private String typeClause() {
        return "TYPE = ?";
    }

    private String nameClause() {
        return "NAME = ?";
    }

    /**
     * A null id, or one not in the allowed list, is dropped silently. Existing rows for the pair
     * are deleted before the insert, which keeps one row per expense and field on this path, and
     * the model object is updated to match. A null value is still inserted, but the readers filter
     * VALUE IS NOT NULL, so it reads back as no value.
     */
    private void setCustomFieldValue(Expense expense, List<CustomField> fields, Long fieldId, String value) {
        if (fieldId == null || !contains(fields, fieldId)) {
            return;
        }

        deleteCustomFieldValue(expense.getId(), fieldId);

        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("EXPENSE_ID", expense.getId());
        valueMap.put(CUSTOM_FIELD_ID, fieldId);
        valueMap.put(VALUE, value);

        ao.create(CustomFieldValueAO.class, valueMap);

        expense.setCustomFieldValue(fieldId, value);
    }

    /**
     * Position counterpart of the method above, writing to the position value table.
     */
    private void setCustomFieldValue(Position position, List<CustomField> fields, Long fieldId, String value) {
        if (fieldId == null || !contains(fields, fieldId)) {
            return;
        }

        deleteCustomPositionFieldValue(position.getId(), fieldId);

        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("POSITION_ID", position.getId());
        valueMap.put(CUSTOM_FIELD_ID, fieldId);
        valueMap.put(VALUE, value);

        ao.create(CustomPositionFieldValueAO.class, valueMap);

        position.setCustomFieldValue(fieldId, value);
    }

    /**
     * Linear scan by id equality; an empty list rejects every id.
     */
    private boolean contains(List<CustomField> fields, Long fieldId) {
        for(CustomField field : fields) {
            if (field.getId().equals(fieldId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Streams the matched definition rows and converts each one through the mapper, in the order
     * they are streamed.
     */
    private List<CustomField> list(Query query) {
        final List<CustomField> customFields = Lists.newArrayList();
        ao.stream(CustomFieldAO.class, query, new EntityStreamCallback<CustomFieldAO, Long>() {
            @Override
            public void onRowRead(CustomFieldAO customFieldAO) {
                customFields.add(customFieldMapper.toModel(customFieldAO));
            }
        });
        return customFields;
    }
}
