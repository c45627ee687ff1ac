// Stand-in for Jira's AttachmentPathManager: where the host keeps attachment files.
package com.atlassian.jira.config.util;

public interface AttachmentPathManager
{
    String getAttachmentPath();
}
