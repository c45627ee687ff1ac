/*
 * Creates, finds and removes attachment rows for an expense or a position, and maps them to
 * Attachment models through AttachmentMapper. Creation goes through the audited create, so each
 * new row also records a creation change for the acting user. Lookups filter on EXPENSE_ID or
 * POSITION_ID, chosen by the expenditure class, and return rows oldest first.
 */
package com.pridedor.folio.model.attachment;

import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.mappers.AttachmentMapper;
import com.pridedor.folio.model.user.FolioUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentDao
	extends AuditedActiveObjectsDao<AttachmentAO, Attachment> {

	@Autowired
	private AttachmentMapper attachmentMapper;

	/**
	 * Returns null when no row has this id, instead of mapping a missing row.
	 */
	public Attachment findById(Long id) {
		AttachmentAO ao = loadAO(id);
		if (ao == null) {
			return null;
		}
		return attachmentMapper.toModel(ao);
	}


	/**
	 * user becomes the author of the audit creation change, while authorName is the text stored in
	 * the AUTHOR column.
	 */
	public Attachment addAttachment(FolioUser user, Expenditure expenditure, String authorName, String mimetype, String filename, Long filesize, Date created, String comment) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put(AttachmentAO.AUTHOR, authorName);
		fields.put(AttachmentAO.MIME_TYPE, mimetype);
		fields.put(AttachmentAO.FILE_NAME, filename);
		fields.put(AttachmentAO.FILE_SIZE, filesize);
		fields.put(AttachmentAO.CREATED, created);
		fields.put(AttachmentAO.COMMENT, comment);
		// An Expense links through EXPENSE_ID; any other Expenditure links through POSITION_ID.
		if (expenditure instanceof Expense) {
			fields.put(AttachmentAO.EXPENSE_ID, expenditure.getId());
		} else {
			fields.put(AttachmentAO.POSITION_ID, expenditure.getId());
		}

		AttachmentAO attachmentAO = create(user, fields);

		return attachmentMapper.toModel(attachmentAO);
	}

	public List<Attachment> getAttachments(Class<? extends Expenditure> expenditureType, Long expenditureId) {
		// Adds the inherited not-deleted clause, so soft-deleted attachments are left out;
		// getAllAttachments keeps them.
		AttachmentAO[] attachmentAOs = getAttachmentAOs(expenditureClause(expenditureType) + " AND " + notDeletedClause(), expenditureId);
		return attachmentMapper.toModel(attachmentAOs);
	}

	public List<Attachment> getAllAttachments(Class<? extends Expenditure> expenditureType, Long expenditureId) {
		AttachmentAO[] attachmentAOs = getAttachmentAOs(expenditureClause(expenditureType), expenditureId);
		return attachmentMapper.toModel(attachmentAOs);
	}


	private String creationDateAscending() {
		return AttachmentAO.CREATED + " ASC";
	}


	private String expenditureClause(Class<? extends Expenditure> expenditureType) {
		// Only Expense.class itself picks EXPENSE_ID; any other class gives 'POSITION_ID = ?',
		// bound to the expenditure id.
		String columnName = (expenditureType == Expense.class ? AttachmentAO.EXPENSE_ID : AttachmentAO.POSITION_ID);
		return columnName + " = ?";
	}

	public void deleteAttachments(Class<? extends Expenditure> expenditureType, Long expenditureId) {
		// Matches soft-deleted rows too, and the audited array delete clears each row's change
		// history.
		AttachmentAO[] attachmentAOs = getAttachmentAOs(expenditureClause(expenditureType), expenditureId);
		delete(attachmentAOs);
	}

	@Override
	public void delete(Long primaryKey) {
		// Routes a single id through the array delete, so its change history is cleared as well.
		delete(new AttachmentAO[] {loadAO(primaryKey)});
	}

	private AttachmentAO[] getAttachmentAOs(String clause, Object... clauseParams) {
		Query query = Query.select().where(clause, clauseParams).order(creationDateAscending());
		return ao.find(AttachmentAO.class, query);
	}
}
