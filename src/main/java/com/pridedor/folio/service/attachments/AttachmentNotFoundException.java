/*
 * Unchecked exception for a missing attachment, built either from the file that was not found,
 * giving its absolute path through a null-safe helper, or from an attachment ID.
 */
package com.pridedor.folio.service.attachments;

import com.pridedor.folio.util.FileUtils;

import java.io.File;

public class AttachmentNotFoundException extends RuntimeException {

    public AttachmentNotFoundException(File attachmentFile) {
        super("Attachment file not found: " + FileUtils.nullSafeAbsolutePathOf(attachmentFile));
    }

    public AttachmentNotFoundException(long attachmentId) {
        super("Attachment not found with id: " + attachmentId);
    }

}
