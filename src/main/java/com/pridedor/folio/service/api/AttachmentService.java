/*
 * Declares attachment operations on expenditures within a folio. Each takes the acting FolioUser
 * and answers with a Jira ServiceOutcome rather than a bare value. Creating, deleting and copying
 * are marked @Transactional, so Active Objects runs each call in one transaction, while the reads
 * are not marked. Both create variants may also throw AttachmentException besides reporting
 * through the outcome.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.web.util.AttachmentException;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentBase64Entry;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentEntry;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentListEntry;

import java.io.File;

/**
 * Manage attachments
 */
public interface AttachmentService {

    /**
     * Dotted key strings naming attachment failure cases, shared as constants so callers and
     * implementations refer to the same values.
     */
    String ATTACHMENTS_DIRECTORY_NOT_WRITABLE = "kt.folio.attachments.error.write";
    String CANNOT_ADD_ATTACHMENT = "kt.folio.attachments.error.create";
    String ATTACHMENT_NOT_FOUND = "kt.folio.attachments.error.not.found";
    String ATTACHMENT_FILE_NOT_FOUND = "kt.folio.attachments.error.file.not.found";
    String ATTACHMENT_FILE_TOO_BIG = "kt.expense.attachment.error.file.tooLarge";
    String ATTACHMENT_FILE_WRITE_ERROR = "kt.expense.attachment.error.write";

    /**
     * Creates from an uploaded temporary file plus its name, content type and a position string;
     * the outcome wraps an AttachmentEntry.
     */
    @Transactional
    ServiceOutcome<AttachmentEntry> createAttachment(FolioUser currentUser, Folio folio, Expenditure expenditure, File temp, String fileName, String contentType, String position) throws AttachmentException;

    /**
     * Variant that takes the content as an AttachmentBase64Entry instead of a file, name and
     * content type.
     */
    @Transactional
    ServiceOutcome<AttachmentEntry> createAttachment(FolioUser currentUser, Folio folio, Expenditure expenditure, AttachmentBase64Entry attachmentEntry) throws AttachmentException;

    ServiceOutcome<AttachmentListEntry> getAttachments(FolioUser currentUser, Folio folio, Expenditure expenditure);

    @Transactional
    ServiceOutcome<AttachmentEntry> deleteAttachment(FolioUser currentUser, Folio folio, Long id);

    @Transactional
    ServiceOutcome<Boolean> copyAttachments(FolioUser currentUser, Folio sourceFolio, Expenditure source, Folio targetFolio, Expenditure target);

    /**
     * Get Attachment of expense by its id.
     */
    ServiceOutcome<Attachment> getAttachment(FolioUser currentUser, Long id);
}
