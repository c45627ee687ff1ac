/*
 * Holds one attachment's metadata (author, type, name, size, creation time and comment) as a
 * mutable model, and copy() builds a separate object with the same id and soft-delete date.
 * Equality comes from AbstractModel, which compares class and id, so a saved attachment and its
 * copy are equal while being distinct objects.
 */
package com.pridedor.folio.model.attachment;

import com.pridedor.folio.model.audit.ReplicableModel;

import java.util.Date;

/**
 * A file uploaded to an expense or a position; the file itself is kept by the attachment
 * repository.
 */
public class Attachment extends ReplicableModel<Attachment> {

    private static final long serialVersionUID = 1L;

    private String author;

    private String mimeType;

    private String filename;

    private Long filesize;

    private Date created;

    private String comment;

    public Attachment(Long id) {
        super(id);
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Long getFilesize() {
        return filesize;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public Attachment copy() {
        // The copy keeps the original's id, so both stay equal and hash alike; with a null id they
        // are unequal, since AbstractModel treats an unsaved model as equal only to itself.
        Attachment copy = new Attachment(id);
        copy.author = author;
        copy.mimeType = mimeType;
        copy.filename = filename;
        copy.filesize = filesize;
        // Assigned, not cloned: the copy holds the same Date object as the original.
        copy.created = created;
        copy.comment = comment;
        copy.deletedDate = deletedDate;
        return copy;
    }
}
