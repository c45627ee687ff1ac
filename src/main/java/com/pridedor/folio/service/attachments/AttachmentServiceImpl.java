/*
 * Implements the attachment use cases on top of the DAO, which holds attachment records, and the
 * repository, which holds the files. Each public operation runs its body as a command inside a
 * permission wrapper from the base class, so the checks wrap all DAO and file work. Creation
 * writes the database row first, because the file name on disk needs the new attachment ID, then
 * stores the file and deletes the row again if storage fails. Base64 uploads are decoded into a
 * temporary file and then take the same path as file uploads. Deletion here only soft-deletes the
 * record and does not touch the file.
 */
package com.pridedor.folio.service.attachments;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.web.util.AttachmentException;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.model.attachment.AttachmentDao;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AttachmentRepository;
import com.pridedor.folio.service.api.AttachmentService;
import com.pridedor.folio.service.api.AttachmentUrlResolver;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentBase64Entry;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentEntry;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentListEntry;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentMultipartConfig;
import com.pridedor.folio.web.rest.folio.attachment.TemporaryFileRepository;
import com.pridedor.platform.api.time.SystemTime;

import java.io.File;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentServiceImpl extends AbstractResultService implements AttachmentService {

    @Autowired
    private TemporaryFileRepository temporaryFileRepository;
    @Autowired
    private AttachmentRepository attachmentRepository;
    @Autowired
    private AttachmentDao attachmentDao;
    @Autowired
    private AttachmentUrlResolver attachmentUrlResolver;
    @Autowired
    private SystemTime systemTime;

    @Override
    public ServiceOutcome<AttachmentEntry> createAttachment(final FolioUser user, final Folio folio, final Expenditure expenditure, final File file, final String fileName, final String contentType, final String comment) throws AttachmentException {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<AttachmentEntry>>() {
            @Override
            public ServiceOutcome<AttachmentEntry> execute() throws Exception {
                // Strips any client-side directory part so only the bare file name is stored and
                // used in the file path.
                String sanitizedFileName = sanitizedFileName(fileName);
                final I18n i18n = user.getI18n();
                // Creates and checks the target directory before inserting into the database, so
                // an unwritable directory fails without leaving a row behind.
                checkValidAttachmentDirectory(folio, expenditure, i18n);
                String sanitizedContentType = jiraService.getSanitisedMimeType(contentType, sanitizedFileName);
                // The row is inserted first because the stored file name starts with the
                // attachment ID; size comes from the uploaded file and the timestamp from the
                // injected clock.
                final Attachment attachment = attachmentDao.addAttachment(user, expenditure, user.getUserKey(), sanitizedContentType,
                        sanitizedFileName, file.length(), systemTime.currentSystemTime().toDate(), comment);
                try {
                    attachmentRepository.addAttachment(folio, expenditure, attachment, file);
                } catch (AttachmentStorageException e) {
                    // Undo the insert so no record points to a file that was never stored; the
                    // storage failure becomes an error outcome rather than an exception.
                    rollbackInsertionToDao(attachment);
                    return ServiceOutcomeImpl.error(i18n.getText("kt.folio.attachments.error.create", e),
                            ErrorCollection.Reason.SERVER_ERROR);
                }
                return ServiceOutcomeImpl.ok(AttachmentEntry.from(attachment, i18n, getAttachmentUrl(attachment)));
            }
        });
    }

    @Override
    public ServiceOutcome<AttachmentEntry> createAttachment(final FolioUser user, final Folio folio, final Expenditure expenditure, final AttachmentBase64Entry attachment) throws AttachmentException {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<AttachmentEntry>>() {
            @Override
            public ServiceOutcome<AttachmentEntry> execute() throws Exception {
                // The declared size is checked before decoding to reject oversized uploads early,
                // and the decoded file length is checked again below because the declared size may
                // be absent.
                if (attachment.size != null && attachment.size > AttachmentMultipartConfig.getMaxAttachmentSize().intValue()) {
                    throw new AttachmentException(user.getI18n().getText("kt.expense.attachment.error.file.tooLarge", attachment.name,
                            attachment.size, AttachmentMultipartConfig.getMaxAttachmentSize()));
                }
                File f = temporaryFileRepository.createTemporaryFileFrom(attachment.name, attachment.base64Content);
                if (f.length() > AttachmentMultipartConfig.getMaxAttachmentSize().intValue()) {
                    throw new AttachmentException(user.getI18n().getText("kt.expense.attachment.error.file.tooLarge", attachment.name,
                            attachment.size, AttachmentMultipartConfig.getMaxAttachmentSize()));
                }

                // Delegates to the file-based createAttachment, which checks update permission
                // again and moves the temporary file into storage; base64 uploads store no
                // comment.
                ServiceOutcome<AttachmentEntry> attachmentOutcome = createAttachment(user, folio, expenditure, f, attachment.name, attachment.contentType, null);

                // An error outcome from the inner call is turned into an AttachmentException with
                // a generic write error message.
                if (!attachmentOutcome.isValid()) {
                    throw new AttachmentException(user.getI18n().getText("kt.expense.attachment.error.write"));
                }
                return attachmentOutcome;
            }
        });
    }

    private String sanitizedFileName(String fileName) {
        // Only the platform separator is recognised; on Unix a name like docs/a.pdf becomes a.pdf,
        // and a name without a separator is returned unchanged.
        if (fileName.indexOf(File.separatorChar) == -1) {
            return fileName;
        } else {
            return fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);
        }
    }

    private String getAttachmentUrl(Attachment attachment) {
        return attachmentUrlResolver.buildUrlForAttachment(attachment);
    }

    @Override
    public ServiceOutcome<AttachmentListEntry> getAttachments(final FolioUser user, final Folio folio, final Expenditure expenditure) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<AttachmentListEntry>>() {
            @Override
            public ServiceOutcome<AttachmentListEntry> execute() throws Exception {
                // Records are selected by expenditure class together with expenditure ID.
                List<Attachment> attachments = attachmentDao.getAttachments(expenditure.getClass(), expenditure.getId());
                return ServiceOutcomeImpl.ok(AttachmentListEntry.from(attachments, user.getI18n(), attachmentUrlResolver));
            }

        });
    }

    @Override
    public ServiceOutcome<AttachmentEntry> deleteAttachment(final FolioUser user, final Folio folio, final Long attachmentId) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<AttachmentEntry>>() {
            @Override
            public ServiceOutcome<AttachmentEntry> execute() throws Exception {
                Attachment attachment = attachmentDao.findById(attachmentId);
                // An unknown ID, or an attachment owned by another folio, yields a successful
                // outcome with no entry and nothing is deleted; the folio check ties deletion to
                // the folio whose update permission was checked.
                if (attachment == null) {
                    return ServiceOutcomeImpl.ok(null);
                }
                Folio attachmentFolio = folioDao.findByAttachmentId(attachmentId);
                if (attachmentFolio == null || attachmentFolio.getId() == null || !attachmentFolio.getId().equals(folio.getId())) {
                    return ServiceOutcomeImpl.ok(null);
                }
                // The record is soft-deleted and the file is left untouched here; the returned
                // entry carries no URL.
                attachmentDao.softDelete(user, attachment);
                return ServiceOutcomeImpl.ok(AttachmentEntry.from(attachment, user.getI18n(), null));
            }

        });
    }

    @Override
    public ServiceOutcome<Boolean> copyAttachments(final FolioUser user, final Folio sourceFolio, final Expenditure sourceExpenditure, final Folio targetFolio, final Expenditure targetExpenditure) {
        // Needs edit permission on the source folio and update permission on the target folio; the
        // target check and the copy run inside the source check.
        return doWithUserWithFolioEditPermission(user, sourceFolio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                return doWithUserWithFolioUpdatePermission(user, targetFolio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
                    @Override
                    public ServiceOutcome<Boolean> execute() throws Exception {
                        List<Attachment> attachments = attachmentDao.getAttachments(sourceExpenditure.getClass(), sourceExpenditure.getId());
                        for (Attachment sourceAttachment : attachments) {
                            // Each copy gets a new record that keeps the source's author, type,
                            // name, size, creation date and comment; the file is copied after this
                            // because its target name uses the new ID.
                            Attachment attachmentCopy = attachmentDao.addAttachment(user, targetExpenditure, sourceAttachment.getAuthor(), sourceAttachment.getMimeType(), sourceAttachment.getFilename(),
                                    sourceAttachment.getFilesize(), sourceAttachment.getCreated(), sourceAttachment.getComment());
                            File sourceAttachmentFile = attachmentRepository.getAttachmentFile(sourceFolio, sourceExpenditure, sourceAttachment);
                            try {
                                attachmentRepository.copyAttachment(targetFolio, targetExpenditure, attachmentCopy, sourceAttachmentFile);
                            } catch (AttachmentNotFoundException e) {
                                logWarn(e.getMessage());
                                rollbackInsertionToDao(attachmentCopy);
                            }
                        }
                        // Returns true once the loop finishes, even if some attachments were
                        // skipped.
                        return ServiceOutcomeImpl.ok(true);
                    }
                });
            }

        });
    }

    @Override
    public ServiceOutcome<Attachment> getAttachment(final FolioUser user, final Long attachmentId) {
        // General folio access is checked first; the folio-specific browse check comes only after
        // the record and its file are found.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Attachment>>() {
            @Override
            public ServiceOutcome<Attachment> execute() throws Exception {
                final Attachment attachment = attachmentDao.findById(attachmentId);
                if (attachment == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.attachments.error.not.found", attachmentId),
                            ErrorCollection.Reason.NOT_FOUND);
                } else {
                    // Resolving the file path looks up the attachment's expenditure and folio and
                    // creates the expenditure directory if it is missing.
                    File attachmentFile = attachmentRepository.getAttachmentFile(attachment);
                    if (!attachmentFile.exists()) {
                        return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.attachments.error.file.not.found",
                                attachment.getFilename()), ErrorCollection.Reason.NOT_FOUND);
                    } else {
                        // The folio is looked up by attachment ID so browse permission is checked
                        // on the folio that owns the attachment.
                        Folio folio = folioDao.findByAttachmentId(attachmentId);
                        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Attachment>>() {
                            @Override
                            public ServiceOutcome<Attachment> execute() throws Exception {
                                return ServiceOutcomeImpl.ok(attachment);
                            }
                        });
                    }
                }
            }

        });
    }

    /**
     * Creating the directory first lets canWrite test a real directory; if creation failed,
     * canWrite returns false for the missing path and the error message names it.
     */
    public void checkValidAttachmentDirectory(Folio folio, Expenditure expenditure, I18n i18n) throws AttachmentException {
        File attachmentDirectory = attachmentRepository.getAttachmentDirectory(folio.getId(), expenditure.getId(), expenditure.getClass(), true);
        if (!attachmentDirectory.canWrite()) {
            throw new AttachmentException(i18n.getText("kt.folio.attachments.error.write", attachmentDirectory.getAbsolutePath()));
        }
    }

    /**
     * Failures here are only logged so the caller's error outcome or copy loop carries on; a null
     * attachment fails inside the try and is reported with a null ID.
     */
    private void rollbackInsertionToDao(Attachment attachment) {
        try {
            logWarn("Rolling back insertion of attachment to database: " + attachment.getId());
            attachmentDao.delete(attachment);
        } catch (Exception e) {
            logError("Could remove attachment from database: id = " + (attachment == null ? null : attachment.getId()));
        }
    }

}
