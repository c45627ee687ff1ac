/*
 * Maps audit rows to Change models and back, field by field.
 */
package com.pridedor.folio.model.audit;

import com.pridedor.folio.model.mappers.AbstractAOMapper;
import com.pridedor.folio.util.DBUtils;

import org.springframework.stereotype.Service;

@Service
public class ChangeMapper
    extends AbstractAOMapper<EntityChangeAO, Change> {

	@Override
	public Change toModel(EntityChangeAO changeAO) {
		// Uses the name-based constructor, so loaded changes have no entityClass and their labels
		// show raw names; an operation string that is not a ChangeOperation name makes valueOf
		// throw.
		Change change = new Change(changeAO.getId(), changeAO.getEntity(), changeAO.getEntityId());
		change.setAuthor(changeAO.getAuthor());
		change.setField(changeAO.getChangedField());
		change.setNewValue(changeAO.getNewValue());
		change.setOldValue(changeAO.getOldValue());
		change.setOperation(ChangeOperation.valueOf(changeAO.getOperation()));
		change.setTimestamp(changeAO.getChangeTimestamp());
		return change;
	}

	@Override
	public void update(Change source, EntityChangeAO target) {
		target.setAuthor(source.getAuthor());
		target.setEntity(source.getEntity());
		target.setEntityId(source.getEntityId());
		target.setChangedField(source.getField());
		// Values pass through DBUtils.toSafeDbString as in Change.createFieldsMap, and the
		// operation is stored by its name.
		target.setNewValue(DBUtils.toSafeDbString(source.getNewValue()));
		target.setOldValue(DBUtils.toSafeDbString(source.getOldValue()));
		target.setOperation(source.getOperation().name());
		target.setChangeTimestamp(source.getTimestamp());
	}
}
