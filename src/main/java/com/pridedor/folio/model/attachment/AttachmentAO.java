/*
 * Declares the preloaded ActiveObjects entity for an uploaded file in the ATTACHMENT table, with
 * column-name constants that AttachmentDao uses as keys when creating rows.
 */
package com.pridedor.folio.model.attachment;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.expense.ExpenseAO;
import com.pridedor.folio.model.expense.PositionAO;

import java.sql.Timestamp;

import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * Persisted representation of an uploaded file
 */
@Table("ATTACHMENT")
@Preload
public interface AttachmentAO
	extends Entity {

    /**
     * Column names used as keys of the field map passed to create; AttachmentDao sets one of
     * EXPENSE_ID or POSITION_ID per row, not both.
     */
    String ID = "ID";

	String AUTHOR = "AUTHOR";

	String MIME_TYPE = "MIME_TYPE";

	String FILE_NAME = "FILENAME";

	String FILE_SIZE = "FILESIZE";

	String EXPENSE_ID = "EXPENSE_ID";

	String POSITION_ID = "POSITION_ID";

	String CREATED = "CREATED";

	String COMMENT = "COMMENT";

	@NotNull
    String getAuthor();

    void setAuthor(String author);

	@NotNull
    String getMimeType();

    void setMimeType(String mimeType);

	@NotNull
    String getFilename();

    void setFilename(String filename);

	@NotNull
    Timestamp getCreated();

    void setCreated(Timestamp created);

    String getComment();

    void setComment(String comment);

	@NotNull
    Long getFilesize();

    void setFilesize(Long filesize);

	/**
	 * Neither link has a setter; each is filled through its id column at creation, so a row made
	 * by AttachmentDao has only one of the two set.
	 */
	ExpenseAO getExpense();

	PositionAO getPosition();
}
