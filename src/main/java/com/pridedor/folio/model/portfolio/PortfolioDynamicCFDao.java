/*
 * Stores and audits the dynamic field values of a portfolio. associateDynamicCustomFields
 * reconciles the submitted entries against the active rows. A missing row is created, a changed
 * value is updated, and a row not present in the submission is soft-deleted. Each of these writes
 * a Change record whose field is the display name of the field and whose values are display
 * strings. Names and styles come first from DynamicField ids and otherwise from folio custom
 * fields. Reads go through activeQuery, which skips soft-deleted rows, or allQuery, which includes
 * them.
 */
package com.pridedor.folio.model.portfolio;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortfolioDynamicCFDao extends AuditedActiveObjectsDao<PortfolioDynamicCFAO, PortfolioDynamicCF>
{
    @Autowired
    private I18nFactoryService i18nFactoryService;
    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;
    @Autowired
    private CustomFieldFactory customFieldFactory;

    /**
     * Example: active rows {5:"a", 7:"b"} and entries [5:"a", 9:"c"] leave 5 untouched, create 9
     * and soft-delete 7. If an id appears twice in the entries, its row was already taken out of
     * the map by the first occurrence, so the second creates a new row. The shared now is used
     * only for the deletion audits, while creations and updates stamp their own time.
     */
    public void associateDynamicCustomFields(FolioUser user, Long portfolioId, List<CustomFieldEntry> customFields){
        Date now = TimeUtils.now();

        Map<Long, PortfolioDynamicCFAO> currentCustomFields = getDynamicCustomFields(portfolioId);

        for (CustomFieldEntry customField : customFields) {
            String value = customFieldFactory.convertCustomFieldValue(user, customField);
            // remove, not get, so that whatever is left in the map after the loop is exactly the
            // set of rows no longer submitted.
            PortfolioDynamicCFAO existing = currentCustomFields.remove(customField.id);
            if (existing == null) {
                create(user, portfolioId, customField, value);
                continue;
            }

            // The value compared is the converted one, so an entry whose converted value equals
            // the stored string causes no write and no audit.
            if (isNotSameValue(existing, value)) {
                update(user, existing, customField, value);
            }
        }

        for (PortfolioDynamicCFAO obsoleteCustomField : currentCustomFields.values()) {
            delete(user, obsoleteCustomField, now);
        }
    }


    /**
     * Uses allQuery, so rows that are already soft-deleted are also passed to the inherited array
     * delete.
     */
    public void deleteDynamicCustomFields(long portfolioId) {
        PortfolioDynamicCFAO[] dynamicCustomFields = ao.find(PortfolioDynamicCFAO.class, allQuery(portfolioId));
        delete(dynamicCustomFields);
    }

    public List<PortfolioDynamicCF> findActiveDynamicCustomFields(long portfolioId) {
        return fetch(activeQuery(portfolioId));
    }

    public List<PortfolioDynamicCF> findAllDynamicCustomFields(long portfolioId) {
        return fetch(allQuery(portfolioId));
    }

    /**
     * Each streamed entity is converted as it arrives and collected in query order.
     */
    private List<PortfolioDynamicCF> fetch(Query query) {
        final List<PortfolioDynamicCF> fields = Lists.newArrayList();
        ao.stream(PortfolioDynamicCFAO.class, query, entity -> fields.add(toModel(entity)));
        return fields;
    }

    /**
     * Only the id, field id and value are copied, so the model has no portfolio.
     */
    private PortfolioDynamicCF toModel(PortfolioDynamicCFAO entity) {
        PortfolioDynamicCF cf = new PortfolioDynamicCF(entity.getId());
        cf.setFolioFieldId(entity.getFolioFieldId());
        cf.setFolioFieldValue(entity.getFolioFieldValue());
        return cf;
    }

    /**
     * DELETED_DATE IS NULL is what separates active rows from soft-deleted ones.
     */
    private Query activeQuery(long portfolioId) {
        return Query.select(all(PortfolioDynamicCF.fields()))
                .where("DELETED_DATE IS NULL AND " + PortfolioDynamicCFAO.PORTFOLIO_ID + " = ?",
                        portfolioId);
    }

    private Query allQuery(long portfolioId) {
        return Query.select(all(PortfolioDynamicCF.fields()))
                .where(PortfolioDynamicCFAO.PORTFOLIO_ID + " = ?", portfolioId);
    }

    /**
     * Keyed by field id. If two active rows share an id, the later one overwrites the earlier in
     * the map, so the earlier one is neither updated nor deleted by the reconciliation.
     */
    private Map<Long, PortfolioDynamicCFAO> getDynamicCustomFields(Long portfolioId) {
        PortfolioDynamicCFAO[] currentCustomFields = ao.find(PortfolioDynamicCFAO.class, activeQuery(portfolioId));
        Map<Long, PortfolioDynamicCFAO> existings = Maps.newHashMap();
        for (PortfolioDynamicCFAO currentCustomField : currentCustomFields) {
            existings.put(
                    currentCustomField.getFolioFieldId(),
                    currentCustomField);
        }
        return existings;
    }


    /**
     * Objects.equals treats two nulls as equal, so a null stored value and a null new value count
     * as unchanged.
     */
    private boolean isNotSameValue(PortfolioDynamicCFAO existing, String value) {
        return  !Objects.equals(existing.getFolioFieldValue(), value);
    }

    private void create(FolioUser user, Long portfolioId, CustomFieldEntry customField, String value) {
        PortfolioDynamicCFAO created = create(PortfolioDynamicCF.createFieldsMap(portfolioId, customField.id, value));
        auditCreated(user, created, customField);
    }

    /**
     * The new display value is built from the raw entry value, customField.value.value, not from
     * the converted string that was stored.
     */
    private void auditCreated(FolioUser user, PortfolioDynamicCFAO entity, CustomFieldEntry customField) {
        String newDisplayValue = customFieldFactory.convertCustomFieldValueToDisplay(
                user,
                customField.style,
                customField.value.value);

        Change createChange = Change.creation(PortfolioDynamicCF.class, entity.getId(), newDisplayValue);
        createChange.setField(getName(user, customField.id));
        //Change field should be the dynamic field name
        changeDao.persist(createChange.by(user).on(TimeUtils.now()));
    }

    /**
     * Both display values are computed before setFolioFieldValue, because the old one is read from
     * the entity. Moving the setter earlier would make the old and new audit values identical.
     */
    private void update(FolioUser user, PortfolioDynamicCFAO entity, CustomFieldEntry customField, String newValue) {
        String oldDisplayValue = customFieldFactory.convertCustomFieldValueToDisplay(
                user,
                customField.style,
                entity.getFolioFieldValue());

        String newDisplayValue = customFieldFactory.convertCustomFieldValueToDisplay(
                user,
                customField.style,
                newValue);

        entity.setFolioFieldValue(newValue);
        save(entity);
        auditUpdated(user, entity, oldDisplayValue, newDisplayValue);
    }

    /**
     * The field id is narrowed to int here and then widened back to long by getName, so ids above
     * the int range would change on the way.
     */
    private void auditUpdated(FolioUser user, PortfolioDynamicCFAO entity, String oldValue, String newValue) {
        //Change field should be the dynamic field name
        changeDao.persist(
                Change.update(PortfolioDynamicCF.class, entity.getId(), getName(user, entity.getFolioFieldId().intValue()), oldValue, newValue)
                        .by(user)
                        .on(TimeUtils.now()));
    }

    /**
     * The row is soft-deleted before the audit is written. The audit reads only fields that stay
     * on the entity.
     */
    private void delete(FolioUser user, PortfolioDynamicCFAO toDelete, Date now) {
        softDelete(toDelete.getId());
        auditDeleted(user, toDelete, now);
    }

    /**
     * Deleted fields have no submitted entry to supply a style, so the style is looked up from the
     * field id.
     */
    private void auditDeleted(FolioUser user, PortfolioDynamicCFAO entity, Date time) {
        Change deleteChange = Change.deletion(PortfolioDynamicCF.class, entity.getId());
        //Change field should be the dynamic field name
        deleteChange.setField(getName(user, entity.getFolioFieldId()));

        String oldDisplayValue = customFieldFactory.convertCustomFieldValueToDisplay(
                user,
                getCustomFieldStyle(user,entity.getFolioFieldId().intValue()),
                entity.getFolioFieldValue());

        deleteChange.setOldValue(oldDisplayValue);
        changeDao.persist(deleteChange.by(user).on(time));
    }


    /**
     * A DynamicField id takes precedence and gives a translated label. Otherwise the folio custom
     * field name is used, or an empty string if no such field exists.
     */
    private String getName(FolioUser user, long folioFieldId) {
        DynamicField field = DynamicField.instanceOf((int) folioFieldId);
        if (field != null)
            return i18nFactoryService.getI18n(user.getTempoUser()).getText(field.getKey());
        FolioCustomField customField = folioCustomFieldDao.getFolioCustomField(folioFieldId);
        return customField == null ? "" : customField.getName();
    }

    /**
     * Falls back to TEXT when the id matches neither a DynamicField nor a folio custom field.
     */
    private CustomFieldStyle getCustomFieldStyle(FolioUser user, long folioFieldId) {
        DynamicField field = DynamicField.instanceOf((int) folioFieldId);
        if (field != null)
            return field.toFolioCustomField(user.getI18n()).getFieldStyle();
        FolioCustomField customField = folioCustomFieldDao.getFolioCustomField(folioFieldId);
        return customField == null ? CustomFieldStyle.TEXT : customField.getFieldStyle();
    }
}
