/*
 * Registered through @Service as the AttachmentUrlResolver bean, it pairs two opposite mappings:
 * one from an Attachment to a URL string, and one from a request's path information back to an
 * attachment id as a Long.
 */
package com.pridedor.finance.service.attachments;

import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.service.api.AttachmentUrlResolver;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.stereotype.Service;

@Service
public class TempoWorldAttachmentUrlResolver implements AttachmentUrlResolver {
    @Override
    public String buildUrlForAttachment(Attachment attachment) {
        throw new NotImplementedException("Not yet implemented.");
    }

    @Override
    public Long parseAttachmentIdFromPathInformation(String pathInfo) {
        throw new NotImplementedException("Not yet implemented.");
    }
}
