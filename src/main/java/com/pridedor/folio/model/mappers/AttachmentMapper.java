/*
 * Converts attachment records to models field by field and writes a model's metadata back onto a
 * record. The array overload turns a null or empty array into an empty list.
 */
package com.pridedor.folio.model.mappers;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.model.attachment.AttachmentAO;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AttachmentMapper implements AOMapper<AttachmentAO, Attachment> {

    @Override
    public Attachment toModel(AttachmentAO attachmentAO) {
        Attachment attachment = new Attachment(attachmentAO.getId());
        attachment.setAuthor(attachmentAO.getAuthor());
        attachment.setMimeType(attachmentAO.getMimeType());
        attachment.setFilename(attachmentAO.getFilename());
        attachment.setFilesize(attachmentAO.getFilesize());
        attachment.setCreated(attachmentAO.getCreated());
        attachment.setComment(attachmentAO.getComment());
        attachment.setDeletedDate(attachmentAO.getDeletedDate());

        return attachment;
    }

    /**
     * Array order is kept. Each element is dereferenced in toModel, so the array itself may be
     * null but its elements may not.
     */
    public List<Attachment> toModel(AttachmentAO[] attachmentAOs) {
        List<Attachment> attachments = Lists.newArrayList();
        if (attachmentAOs != null) {
            for (AttachmentAO attachmentAO : attachmentAOs) {
                attachments.add(toModel(attachmentAO));
            }
        }
        return attachments;
    }

    @Override
    public void update(Attachment source, AttachmentAO target) {
        // Only metadata is copied back, so the record's id and deleted date stay as they were.
        target.setAuthor(source.getAuthor());
        target.setComment(source.getComment());
        // A fresh Timestamp is built from the model's epoch milliseconds, and a null created date
        // throws NullPointerException here.
        target.setCreated(new Timestamp(source.getCreated().getTime()));
        target.setFilename(source.getFilename());
        target.setFilesize(source.getFilesize());
        target.setMimeType(source.getMimeType());
    }
}
