/*
 * Collects audit Change records, derives them by reflection from two versions of an entity, and
 * undoes them. diff walks the @Audited fields from getAuditedFields and sends each value to
 * customFieldsDiff (Map values), nestedFieldsDiff (values whose class is @Audited) or fieldDiff.
 * It gathers the results through addChanges, which keeps the list sorted newest-first. rollback
 * replays that list in stored order against a copy, while onOrAfter and filter carve out subsets
 * that keep the source order. setAuthor and setTimestamp stamp every held Change and return this,
 * so they can be chained after diff.
 */
package com.pridedor.folio.model.audit;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.ObjectUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ChangeSet {

    /**
     * Changes added through addChanges are re-sorted by Change.byDescendingTimestamp after each
     * addition; filter copies matches in without sorting but keeps the source order.
     */
    private List<Change> changes = Lists.newArrayList();
    
    public static ChangeSet noChanges() {
        return new ChangeSet();
    }
    
    /**
     * Adds all of the given changes to this set and re-sorts the set.
     */
    public void addChanges(List<Change> changes) {
        // Null or empty input returns early and skips a needless sort.
        if (changes == null || changes.isEmpty()) {
            return;
        }

        this.changes.addAll(changes);
        Collections.sort(this.changes, Change.byDescendingTimestamp());
    }

    public void addChanges(Change... changes) {
        addChanges(Lists.newArrayList(changes));
    }

    public void addChanges(ChangeSet changeSet) {
        addChanges(changeSet.list());
    }
    
    /**
     * Keeps changes whose timestamp is not before the given instant, so a change stamped exactly
     * at dateAndTime is included.
     */
    public ChangeSet onOrAfter(final Date dateAndTime) {
        return filter(new Predicate<Change>() {
            @Override
            public boolean apply(Change change) {
                return !change.getTimestamp().before(dateAndTime);
            }
        });
    }
    
    /**
     * Builds a new set of the matching changes in this set's order; this set is left unchanged.
     */
    public ChangeSet filter(Predicate<Change> predicate) {
        ChangeSet changeSet = new ChangeSet();
        changeSet.changes.addAll(Lists.newArrayList(Iterables.filter(changes, predicate)));
        return changeSet;
    }
    
    /**
     * Hands out a new list, so callers that iterate or modify it do not touch the internal list.
     */
    public List<Change> list() {
        return Lists.newArrayList(changes);
    }
    
    /**
     * Undoes every change stamped at or after dateAndTime, including one at exactly that instant,
     * giving the entity as it stood before them.
     */
    public <T extends ReplicableModel<T>> Maybe<T> rollbackTo(T entity, Date dateAndTime) {
        return onOrAfter(dateAndTime).rollback(entity);
    }
    
    public <T extends ReplicableModel<T>> Maybe<T> rollback(T entity) {
        // Starts from entity.copy() rather than the entity passed in, and feeds each step's result
        // into the next change's rollback; with no changes the result is that copy.
        Maybe<T> restored = Option.some(entity.copy());
        
        for (Change change : list()) {            
            restored = change.rollback(restored.get());
            
            // An empty Maybe from a change ends the loop and is returned, so no later change is
            // applied to a missing value.
            if (!restored.isDefined()) {
                break;
            }
        }
        
        return restored;
    }
    
    public static <T extends ReplicableModel<T>> ChangeSet diff(T originalEntity, T modifiedEntity) {
        ChangeSet changeSet = new ChangeSet();
        

        // If either version is null, nothing is compared and an empty set is returned.
        if (originalEntity != null && modifiedEntity != null) {
            
            List<Field> fields = getAuditedFields(originalEntity.getClass());
            
            for (Field field : fields) {
                Object originalValue = ObjectUtils.getFieldValue(originalEntity, field);
                Object modifiedValue = ObjectUtils.getFieldValue(modifiedEntity, field);
                
                // The branch is chosen by the original value alone: a Map is compared key by key,
                // and a non-null value whose class carries @Audited is compared field by field; a
                // null original goes to fieldDiff.
                if (originalValue instanceof Map) {
                    changeSet.addChanges(customFieldsDiff(originalEntity, (Map)originalValue, (Map)modifiedValue));
                }
                else if(originalValue != null && ObjectUtils.hasAnnotationOfType(originalValue.getClass(), Audited.class)) {
                    changeSet.addChanges(nestedFieldsDiff(originalEntity, originalValue, modifiedValue));
                }
                else {
                    Maybe<Change> fieldChange = fieldDiff(originalEntity, field.getName(), originalValue, modifiedValue);
                    
                    if (fieldChange.isDefined()) {
                        changeSet.addChanges(fieldChange.get());
                    }                
                }
            }
        }
        
        return changeSet;
    }    

    /**
     * Compares over the union of both maps' keys, so added and removed keys are both recorded;
     * {a=1} against {b=2} yields a: "1"→null and b: null→"2". Each key's toString becomes the
     * field name, recorded against the owning entity's class and id.
     */
    public static <T extends ReplicableModel<T>> ChangeSet customFieldsDiff(T originalEntity, Map originalValue, Map modifiedValue) {
        ChangeSet changes = new ChangeSet();
        
        Set<Object> customFieldIds = Sets.newHashSet();
        customFieldIds.addAll(originalValue.keySet());
        customFieldIds.addAll(modifiedValue.keySet());
        
        for (Object customFieldId : customFieldIds) {
            Maybe<Change> change =  fieldDiff(originalEntity, customFieldId.toString(), originalValue.get(customFieldId), modifiedValue.get(customFieldId));
            if (change.isDefined()) {
                changes.addChanges(change.get());
            }
        }
        
        return changes;
    }
    
    private static <T extends ReplicableModel<T>> ChangeSet nestedFieldsDiff(T originalEntity, Object originalObject, Object modifiedObject) {
        ChangeSet changes = new ChangeSet();
        
        List<Field> fields = getAuditedFields(originalObject.getClass());
        
        for (Field field : fields) {
            Object originalValue = ObjectUtils.getFieldValue(originalObject, field);
            Object modifiedValue = ObjectUtils.getFieldValue(modifiedObject, field);
                
            Maybe<Change> fieldChange = fieldDiff(originalEntity, field.getName(), originalValue, modifiedValue);
            
            if (fieldChange.isDefined()) {
                changes.addChanges(fieldChange.get());
            }            
        }        
    
        return changes;
    }
    
    /**
     * Returns empty when both values are null or judged equal; otherwise returns an update Change
     * holding the old and new values as toString text, with null for an absent side.
     */
    private static <T extends ReplicableModel<T>> Maybe<Change> fieldDiff(T originalEntity, String fieldName, Object originalValue, Object modifiedValue) {
        if (originalValue == null) {
            return modifiedValue != null ?
                Option.some(Change.update(originalEntity.getClass(), originalEntity.getId(), fieldName, (String)null, modifiedValue.toString()))
                :
                Option.<Change>none(Change.class);
        }

        if (modifiedValue == null) {
            return Option.some(Change.update(originalEntity.getClass(), originalEntity.getId(), fieldName, originalValue.toString(), (String)null));
        }

        // Comparable values are checked with compare rather than equals, so values equal in order
        // but not by equals, such as BigDecimal 1.0 and 1.00, produce no change.
        if (originalValue instanceof Comparable) {
            return org.apache.commons.lang3.ObjectUtils.compare((Comparable)originalValue, (Comparable)modifiedValue) != 0 ?
                    Option.some(Change.update(originalEntity.getClass(), originalEntity.getId(), fieldName, originalValue.toString(), modifiedValue.toString()))
                    :
                    Option.<Change>none(Change.class);
        }
        else {
            return !originalValue.equals(modifiedValue) ?
            Option.some(Change.update(originalEntity.getClass(), originalEntity.getId(), fieldName, originalValue.toString(), modifiedValue.toString()))
            :
            Option.<Change>none(Change.class);
        }
    }
    
    public ChangeSet setAuthor(FolioUser user) {
        for (Change change : changes) {
            // A null user clears the author on every change.
            change.setAuthor(user == null ? null : user.getUserKey());
        }
        return this;
    }
    
    public ChangeSet setTimestamp(Date timestamp) {
        for (Change change : changes) {
            change.setTimestamp(timestamp);
        }
        return this;
    }
    
    public static List<Field> getAuditedFields(Class clazz) {
        if (clazz == null) {
            return Lists.newArrayList();
        }
        
        List<Field> superFields = getAuditedFields(clazz.getSuperclass());
        superFields.addAll(0, Lists.newArrayList(Iterables.filter(Arrays.asList(clazz.getDeclaredFields()), new Predicate<Field>() {
            @Override public boolean apply(Field field) {
                return ObjectUtils.hasAnnotationOfType(field, Audited.class);
            }
        })));
        
        return superFields;
    }
    
    public Integer size() {
        return changes.size();
    }
    
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public Maybe<Change> findFirst(Predicate<Change> changePredicate) {
        // Gives the first match in stored order (newest first when added through addChanges), or
        // empty when nothing matches.
        return Option.option(Iterables.find(changes, changePredicate, null));
    }
}
