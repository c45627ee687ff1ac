/*
 * Declares file-system storage for attachment files. Directories are resolved per folio,
 * optionally narrowed by expenditure id and expenditure type. Files are resolved from an
 * Attachment alone or together with its folio and expenditure.
 */
package com.pridedor.folio.service.api;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.model.expense.Expenditure;

import java.io.File;

public interface AttachmentRepository {

    File getAttachmentDirectory(Long folioId);

    File getAttachmentDirectory(Long folioId, Long expenditureId, Class<? extends Expenditure> type);

    /**
     * Adds a create flag to the three-argument directory lookup.
     */
    File getAttachmentDirectory(Long folioId, Long expenditureId, Class<? extends Expenditure> type,
                                boolean create);

    File getAttachmentFile(Attachment attachment);

    File getAttachmentFile(Folio folio, Expenditure expenditure, Attachment attachment);

    void addAttachment(Folio folio, Expenditure expenditure, Attachment attachment, File temp);

    void copyAttachment(Folio sourceFolio, Expenditure sourceExpenditure, Attachment attachment, File target);

    void deleteAttachments(Long expenditureId);

    void deleteAttachment(Attachment attachment);

}
