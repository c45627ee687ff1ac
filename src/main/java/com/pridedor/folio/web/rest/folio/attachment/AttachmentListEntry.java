/*
 * Wraps a list of attachment entries for serialization. The list is filled either one entry at a
 * time or by the factory, which turns each model attachment into an entry whose URL is built by
 * the resolver.
 */
package com.pridedor.folio.web.rest.folio.attachment;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.service.api.AttachmentUrlResolver;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AttachmentListEntry extends RestTemplate {
    @XmlElement
    private List<AttachmentEntry> attachments;

    public AttachmentListEntry() {
        // Starts with an empty list so that addAttachment and size work on a fresh instance; the
        // no-argument constructor is also what JAXB needs to build the object.
        attachments = Lists.newArrayList();
    }

    public void addAttachment(AttachmentEntry attachment) {
        attachments.add(attachment);
    }

    public static AttachmentListEntry from(List<Attachment> attachments, I18n i18n, AttachmentUrlResolver applicationBaseUrl) {
        AttachmentListEntry attachmentListEntry = new AttachmentListEntry();
        // Keeps the input order, and an empty input list gives an entry with no attachments.
        for (Attachment attachment : attachments) {
            attachmentListEntry.addAttachment(AttachmentEntry.from(attachment, i18n,  applicationBaseUrl.buildUrlForAttachment(attachment)));
        }
        return attachmentListEntry;
    }

    public int size() {
        return attachments.size();
    }
}
