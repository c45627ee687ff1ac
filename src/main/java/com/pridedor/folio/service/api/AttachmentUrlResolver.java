/*
 * Builds URLs for attachments and parses attachment ids back out of path info.
 */
package com.pridedor.folio.service.api;

import com.pridedor.folio.model.attachment.Attachment;

public interface AttachmentUrlResolver {
    Long parseAttachmentIdFromPathInformation(String pathInfo);
    String buildUrlForAttachment(Attachment attachment);
}
