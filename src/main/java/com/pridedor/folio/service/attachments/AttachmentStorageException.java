/*
 * Unchecked exception for failures while moving or copying attachment files; the service catches
 * it during creation to undo the database insert.
 */
package com.pridedor.folio.service.attachments;

public class AttachmentStorageException extends RuntimeException {

    public AttachmentStorageException() {
    }

    public AttachmentStorageException(String s) {
        super(s);
    }

    public AttachmentStorageException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public AttachmentStorageException(Throwable throwable) {
        super(throwable);
    }

}
