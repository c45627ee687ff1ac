/*
 * Models one audit log entry: which entity type and id changed, by whom and when, and, for an
 * update, which field went from which old value to which new value. Static factories build
 * creations, deletions and updates, and the fluent by and on methods add the author and the time.
 * An entry turns into a column map for storage, gives localized labels and a one-line description,
 * and can reverse itself on a copy of the entity through rollback. The entity class is known only
 * when the entry is built from a Class; entries built from a stored name fall back to raw names in
 * their labels.
 */
package com.pridedor.folio.model.audit;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.DBUtils;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A single change a user made to a piece of folio data (eg. changed the title on an expense)
 *
 * Update and deletions can be rolled back
 */
public class Change
    extends AbstractModel
    implements Comparable<Change> {

	private static final long serialVersionUID = 6889042076909205178L;

	public static String[] fields() {
        // Column names of the change table, appended to the base model's columns; they match the
        // keys that createFieldsMap writes.
        return (String[]) ArrayUtils.addAll(AbstractModel.fields(), "ENTITY", "ENTITY_ID", "AUTHOR", "CHANGE_TIMESTAMP", "OPERATION", "CHANGED_FIELD", "OLD_VALUE", "NEW_VALUE");
    }

	

	/**
	 * Simple class name of the changed model, such as 'Attachment'; rollback and isOnEntity
	 * compare against it.
	 */
	private String entity;

	private Long entityId;

	

	private ChangeOperation operation;

	private String author;

	private Date timestamp;

	

	private String field;

	private String oldValue;

	private String newValue;

	/**
	 * Set only through the Class constructors or setEntityClass; it stays null for entries built
	 * from a stored name, and label lookups then fall back to raw names.
	 */
	private Class<? extends AbstractModel> entityClass;

	


	public String getEntity() {
		return entity;
	}

	

	public void setEntity(String entity) {
		this.entity = entity;
	}

	

	public Long getEntityId() {
		return entityId;
	}

	

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	

	public void setEntityClass(Class<? extends AbstractModel> entityClass) {
		// Keeps entity and entityClass in step; a null class throws here.
		this.entity = entityClass.getSimpleName();
		this.entityClass = entityClass;
	}

	

	public ChangeOperation getOperation() {
		return operation;
	}

	

	public void setOperation(ChangeOperation operation) {
		this.operation = operation;
	}

	

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	

	public Date getTimestamp() {
		return timestamp;
	}

	

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	

	public String getField() {
		return field;
	}

	

	public void setField(String field) {
		this.field = field;
	}

	

	public String getOldValue() {
		return oldValue;
	}

	

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	

	public String getNewValue() {
		return newValue;
	}

	

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	


	public Change on(Date timestamp) {
		this.setTimestamp(timestamp);
		return this;
	}

	

	public Change by(String author) {
		this.setAuthor(author);
		return this;
	}
	
	public Change by(FolioUser author) {
		// Stores the user key; a null user leaves the author null.
		this.setAuthor(author != null ? author.getUserKey() : null);
		return this;
	}

	



	public Change(Class<? extends AbstractModel> entity, Long entityId) {
		this(null, entity, entityId);
	}

	

	public Change(Long id, Class<? extends AbstractModel> entity, Long entityId) {
		this(id, entity.getSimpleName(), entityId);
		setEntityClass(entity);
	}

	

	/**
	 * Leaves entityClass null; used when only the stored entity name is known, as in ChangeMapper.
	 */
	protected Change(Long id, String entity, Long entityId) {
		super(id);
		this.entity = entity;
		this.entityId = entityId;
	}

	

	public static Change update(Class<? extends AbstractModel> entity, Long entityId, String field, String oldValue, String newValue) {
		Change update = new Change(entity, entityId);
		update.setOperation(ChangeOperation.UPDATE);
		update.setField(field);
		update.setOldValue(oldValue);
		update.setNewValue(newValue);
		return (update);
	}

	

	public static Change deletion(Class<? extends AbstractModel> entity, Long entityId) {
		Change deletion = new Change(entity, entityId);
		deletion.setOperation(ChangeOperation.DELETE);
		return (deletion);
	}

	

	public static Change deletion(Class<? extends AbstractModel> entity, Long entityId, String oldValue) {
		Change deletion = new Change(entity, entityId);
		deletion.setOldValue(oldValue);
		deletion.setOperation(ChangeOperation.DELETE);
		return (deletion);
	}

	

	public static Change creation(Class<? extends AbstractModel> entity, Long entityId) {
		Change creation = new Change(entity, entityId);
		creation.setOperation(ChangeOperation.CREATE);
		return (creation);
	}

	

	public static Change creation(Class<? extends AbstractModel> entity, Long entityId, String newValue) {
		Change creation = new Change(entity, entityId);
		creation.setNewValue(newValue);
		creation.setOperation(ChangeOperation.CREATE);
		return (creation);
	}

	


	@Override
	public int compareTo(Change change) {
		// Natural order is ascending timestamp; a null timestamp throws here, unlike in
		// byDescendingTimestamp.
		return (timestamp.compareTo(change.timestamp));
	}

	

	public static Comparator<Change> byDescendingTimestamp() {
		return (new Comparator<Change>() {
			@Override
			public int compare(Change change1, Change change2) {
				// The arguments are swapped to sort newest first; ObjectUtils.compare treats null
				// as smallest, so entries without a timestamp sort last.
				return ObjectUtils.compare(change2.getTimestamp(), change1.getTimestamp());
			}
		});
	}

	

	public static Map<String, Object> createFieldsMap(String author, Date timestamp, String entity, Long entityId, ChangeOperation operation, String field, String oldValue, String newValue) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Author, entity and field are trimmed, the values pass through DBUtils.toSafeDbString,
		// and the operation is stored by name, so operation must not be null.
		map.put("AUTHOR", StringUtils.trim(author));
		map.put("ENTITY", StringUtils.trim(entity));
		map.put("ENTITY_ID", entityId);
		map.put("CHANGED_FIELD", StringUtils.trim(field));
		map.put("OPERATION", operation.name());
		map.put("OLD_VALUE", DBUtils.toSafeDbString(oldValue));
		map.put("NEW_VALUE", DBUtils.toSafeDbString(newValue));
		map.put("CHANGE_TIMESTAMP", timestamp);
		return (map);
	}

	

	public Map<String, Object> asFieldsMap() {
		return (createFieldsMap(author, timestamp, entity, entityId, operation, field, oldValue, newValue));
	}

	


	public static class Predicates {

		public static Predicate<Change> havingNonBlankNewValue() {
			return (new Predicate<Change>() {
				@Override
				public boolean apply(Change change) {
					return (StringUtils.isNotBlank(change.getNewValue()));
				}
			});
		}

	}

	public static Predicate<Change> withField(final String field) {
		return (new Predicate<Change>() {
			@Override
			public boolean apply(Change change) {
				return (StringUtils.equals(change.getField(), field));
			}
		});
	}
	
	public static Predicate<Change> withOperation(final ChangeOperation operation) {
		return (new Predicate<Change>() {
			@Override
			public boolean apply(Change change) {
				return (change.getOperation() == operation);
			}
		});
	}

	public <T extends ReplicableModel<T>> Maybe<T> rollback(T entity) {
		// Works on a copy, so the passed entity is left unchanged; a change for another entity
		// type or id returns that unchanged copy.
		Maybe<T> restored = Option.some(entity.copy());
		if (!entity.getClass().getSimpleName().equals(getEntity())) {
			return (restored);
		}
		if (!Objects.equals(entity.getId(), getEntityId())) {
			return (restored);
		}
		if (getOperation() == ChangeOperation.CREATE) {
			// Undoing a creation means the entity should not exist, so no value is returned.
			return (Option.<T>none());
		}
		if (getOperation() == ChangeOperation.DELETE) {
			// Deletions are soft, so simply undelete
			restored.get().setDeletedDate(null);
			return (restored);
		}
		String changedField = getField();
		String fieldValueBeforeChange = getOldValue();
		// For an update, the named field gets its old string value back by reflection: field
		// 'title' with old value 'Rent' sets title to 'Rent' on the copy.
		com.pridedor.folio.util.ObjectUtils.setFieldValue(restored.get(), changedField, fieldValueBeforeChange);
		return (restored);
	}

	/**
	 * Looks up the Label annotation on the field declared by entityClass itself, so inherited
	 * fields are not found. With no class, no such field or no annotation, the raw field name is
	 * returned.
	 */
	public String getFieldLabel(I18n i18n) {
		if (field == null) {
			return (null);
		}
		if (entityClass == null) {
			return (field);
		}
		try {
			Label labelAnnotation = entityClass.getDeclaredField(field).getAnnotation(Label.class);
			return (getLabel(i18n, labelAnnotation, field));
		}
		catch (NoSuchFieldException e) {
			return (field);
		}
	}

	public String getEntityLabel(I18n i18n) {
		if (entityClass == null) {
			return (entity);
		}
		Label labelAnnotation = entityClass.getAnnotation(Label.class);
		return (getLabel(i18n, labelAnnotation, entity));
	}

	public String getSummary(I18n i18n) {
		return (getSummary(i18n, getFieldLabel(i18n)));
	}

	/**
	 * A change other than an update shows just the operation label; an update adds the lower-cased
	 * field name, so label 'Changed' and field 'Title' give 'Changed title'.
	 */
	public String getSummary(I18n i18n, String displayFieldName) {
		if (operation != ChangeOperation.UPDATE) {
			return (getOperationLabel(i18n));
		}
		return (getOperationLabel(i18n) + " " + StringUtils.lowerCase(displayFieldName));
	}

	public String getDescription(I18n i18n) {
		return (getDescription(i18n, (String)null));
	}

	public String getDescription(I18n i18n, String displayEntitySummary) {
		return (getDescription(i18n, StringUtils.lowerCase(getEntityLabel(i18n)), displayEntitySummary));
	}

	/**
	 * Builds the summary, then for an update the lower-cased 'of' text, then the entity label and
	 * the entity summary when they are not blank, then the id in brackets, giving something like
	 * 'Changed title of expense Rent [42]'.
	 */
	public String getDescription(I18n i18n, String entityLabel, String displayEntitySummary) {
		StringBuilder description = new StringBuilder(getSummary(i18n));
		if (operation == ChangeOperation.UPDATE) {
			description.append(" ");
			description.append(StringUtils.lowerCase(i18n.getText(Labels.OF.getKey())));
		}
		if (StringUtils.isNotBlank(entityLabel)) {
			description.append(" ");
			description.append(entityLabel);
		}
		if (StringUtils.isNotBlank(displayEntitySummary)) {
			description.append(" ");
			description.append(displayEntitySummary);
		}
		description.append(" [");
		description.append(entityId);
		description.append("]");
		return (description.toString());
	}

	public String getOperationLabel(I18n i18n) {
		// Without i18n, the enum name such as UPDATE is returned.
		if (i18n == null) {
			return (operation.name());
		}
		return (i18n.getText(operation.getKey()));
	}

	/**
	 * Uses the translated annotation value, or the raw annotation value when i18n is null, or the
	 * given default when there is no annotation.
	 */
	private String getLabel(I18n i18n, Label labelAnnotation, String defaultValue) {
		if (labelAnnotation == null) {
			return (defaultValue);
		}
		if (i18n == null) {
			return (labelAnnotation.value());
		}
		return (i18n.getText(labelAnnotation.value()));
	}

	public boolean isOnEntity(Class<? extends AbstractModel> entityClass) {
		// Compares simple names, so it also works for entries loaded without entityClass; a null
		// class gives false.
		return ((entityClass != null) && StringUtils.equals(entity, entityClass.getSimpleName()));
	}

	public boolean isOnField(String fieldName) {
		return (StringUtils.equals(field, fieldName));
	}

	@Override
	public String toString() {
		// Reflects over the fields of Change and its superclasses up to AbstractModel, leaving out
		// transient ones.
		return (ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE, false, AbstractModel.class));
	}
}
