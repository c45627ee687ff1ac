package com.pridedor.folio.service.attachments;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.service.api.AttachmentRepository;
import com.pridedor.folio.service.api.JIRAService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class AttachmentRepositoryImpl implements AttachmentRepository {

    private static final Logger log = Logger.getLogger(AttachmentRepositoryImpl.class);

    /**
     * Subdirectory under the JIRA attachment path that holds all folio directories.
     */
    private static final String APP_ATTACHMENTS_DIR = "folio";

    @Autowired
    private JIRAService jiraService;

    @Autowired
    private FolioDao folioDao;
    @Autowired
    private ExpenseDao expenseDao;
    @Autowired
    private PositionDao positionDao;

    @Override
    public File getAttachmentDirectory(Long folioId) {
        // The folio ID becomes the directory name as it is; a null ID gives a directory named
        // "null".
        String folioDirectoryName = "" + folioId;
        File applicationDirectory = new File(jiraService.getAttachmentPath(), APP_ATTACHMENTS_DIR);
        return new File(applicationDirectory, folioDirectoryName);
    }

    @Override
    public File getAttachmentDirectory(Long folioId, Long expenditureId, Class<? extends Expenditure> expenditureType) {
        return getAttachmentDirectory(folioId, expenditureId, expenditureType, false);
    }

    @Override
    public File getAttachmentDirectory(Long folioId, Long expenditureId, Class<? extends Expenditure> expenditureType, boolean createDirectory) {
        File folioDirectory = getAttachmentDirectory(folioId);
        String expenditureDirectoryName = getExpenditureAttachmentsDirectoryName(expenditureId, expenditureType);
        File directory = new File(folioDirectory, expenditureDirectoryName);
        // The directory is created only on request and the mkdirs result is ignored; the service's
        // directory check tests writability afterwards.
        if (createDirectory) {
            directory.mkdirs();
        }
        return directory;
    }

    @Override
    public File getAttachmentFile(Attachment attachment) {
        // Expense attachments are looked up first; if none matches, the attachment is assumed to
        // belong to a position.
        Expenditure expenditure = expenseDao.findByAttachmentId(attachment.getId());
        Folio folio;
        if (expenditure != null) {
            folio = folioDao.findByExpenseId(expenditure.getId());
        } else {
            expenditure = positionDao.findByAttachmentId(attachment.getId());
            folio = folioDao.findByPositionId(expenditure.getId());
        }
        return getAttachmentFile(folio, expenditure, attachment);
    }

    @Override
    public File getAttachmentFile(Folio folio, Expenditure expenditure, Attachment attachment) {
        // Passing true creates the expenditure directory, so even a plain lookup leaves the
        // directory behind. The attachment ID prefix keeps two uploads with the same file name
        // apart.
        File attachmentDir = getAttachmentDirectory(folio.getId(), expenditure.getId(), expenditure.getClass(), true);
        return new File(attachmentDir, attachment.getId() + "_" + attachment.getFilename());
    }

    @Override
    public void addAttachment(Folio folio, Expenditure expenditure, Attachment attachment, File file) {
        File attachmentFile = getAttachmentFile(folio, expenditure, attachment);
        // Renaming is cheap but can fail, for example across file systems; then the file is copied
        // and the source deleted. A source that cannot be deleted is only logged, since the
        // attachment is already stored.
        boolean renameSucceeded = file.renameTo(attachmentFile);
        if (!renameSucceeded) {
            try {
                copyFile(file, attachmentFile);
                if (!file.delete()) {
                    log.warn("Could not delete temporary file: " + file.getAbsolutePath());
                }
            } catch (Exception e) {
                // Any failure in the copy, including the AttachmentStorageException thrown by
                // copyFile, is rewrapped with this message.
                throw new AttachmentStorageException("An error occurred moving attachment file from temporary to persistent location", e);
            }
        }
    }

    @Override
    public void copyAttachment(Folio targetFolio, Expenditure targetExpenditure, Attachment targetAttachment, File sourceFile) {
        // Checked up front so the service can catch this specific exception and roll back the
        // database row it created for the copy.
        if (!sourceFile.exists()) {
            throw new AttachmentNotFoundException(sourceFile);
        }
        File attachmentFile = getAttachmentFile(targetFolio, targetExpenditure, targetAttachment);
        copyFile(sourceFile, attachmentFile);
    }

    @Override
    public void deleteAttachment(Attachment attachment) {
        File attachmentFileToDelete = getAttachmentFile(attachment);
        // Missing files are skipped, so deleting an attachment whose file is already gone does
        // nothing.
        if (attachmentFileToDelete.exists()) {
            attachmentFileToDelete.delete();
        }
    }

    @Override
    public void deleteAttachments(Long folioId) {
        // Removes the whole folio directory with all expenditure subdirectories; an IOException is
        // only logged, not rethrown.
        deleteAttachmentsDirectory(getAttachmentDirectory(folioId));
    }

    private String getExpenditureAttachmentsDirectoryName(Long expenditureId, Class<? extends Expenditure> expenditureType) {
        // Only the exact class Expense gets prefix e; any other expenditure type, subclasses of
        // Expense included, gets p. Expense 12 gives e12, a position with ID 12 gives p12.
        return (Expense.class.equals(expenditureType) ? "e" : "p") + expenditureId;
    }

    private void copyFile(File sourceFile, File targetFile) {
        try {
            FileUtils.copyFile(sourceFile, targetFile);
        } catch (IOException e) {
            throw new AttachmentStorageException("An error occurred copying file '"
                    + com.pridedor.folio.util.FileUtils.nullSafeAbsolutePathOf(targetFile) + "'", e);
        }
    }

    private void deleteAttachmentsDirectory(File expenditureAttachmentsDirectory) {
        try {
            FileUtils.deleteDirectory(expenditureAttachmentsDirectory);
        } catch (IOException e) {
            log.error("Could not delete attachments directory.", e);
        }
    }

}
