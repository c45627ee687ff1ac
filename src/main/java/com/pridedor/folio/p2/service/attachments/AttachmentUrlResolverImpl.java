/*
 * Builds download links for attachments and reads the attachment id back out of a request path. A
 * link is the application base URL, then the servlet path, then "/<id>/<encoded filename>".
 * Parsing takes the segment just before the last one, so the two methods must keep that layout in
 * step.
 */
package com.pridedor.folio.p2.service.attachments;

import com.atlassian.jira.util.JiraUrlCodec;
import com.atlassian.sal.api.ApplicationProperties;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.service.api.AttachmentUrlResolver;

import org.apache.velocity.util.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentUrlResolverImpl implements AttachmentUrlResolver {
    static final String ATTACHMENTS_DOWNLOAD_BASE_URL = "/plugins/servlet/com.greffon.folio/attachment";
    @Autowired
    private ApplicationProperties applicationProperties;

    @Override
    public String buildUrlForAttachment(Attachment attachment) {
        // The filename is URL-encoded so that characters such as spaces or slashes cannot add path
        // segments, which keeps the id in the second-to-last position that the parser reads.
        return String.format("%s/%d/%s", getApplicationBaseUrl() + ATTACHMENTS_DOWNLOAD_BASE_URL, attachment.getId(), JiraUrlCodec.encode(attachment.getFilename()));
    }

    @Override
    public Long parseAttachmentIdFromPathInformation(String pathInfo) {
        if(pathInfo == null) {
            throw new IllegalArgumentException("Invalid attachment URL: " + pathInfo);
        }
        final String[] pathInfoTokens = StringUtils.split(pathInfo, "/");
        // At least two tokens are needed, because the id is expected just before the filename
        // token.
        if(pathInfoTokens.length < 2) {
            throw new IllegalArgumentException("Invalid attachment URL: " + pathInfo);
        }
        // For a path ending "/42/report.pdf" this returns 42; a non-numeric token there makes
        // parseLong throw NumberFormatException.
        return Long.parseLong(pathInfoTokens[pathInfoTokens.length - 2]);
    }

    private String getApplicationBaseUrl() {
        return applicationProperties.getBaseUrl();
    }
}
