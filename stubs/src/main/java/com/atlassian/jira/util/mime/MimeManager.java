// Stand-in for Jira's MimeManager: the content type an attachment is served with.
package com.atlassian.jira.util.mime;

public interface MimeManager
{
    String getSanitisedMimeType(String mimeType, String fileName);
}
