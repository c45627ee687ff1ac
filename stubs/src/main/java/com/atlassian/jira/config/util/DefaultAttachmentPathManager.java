// Stand-in for Jira's AttachmentPathManager implementation: the directory named by the system property
// jirahost.attachments, else jirahost-attachments in the temporary directory; made when missing.
package com.atlassian.jira.config.util;

import java.io.File;

public class DefaultAttachmentPathManager implements AttachmentPathManager
{
    @Override
    public String getAttachmentPath()
    {
        File directory = new File(System.getProperty("jirahost.attachments",
                new File(System.getProperty("java.io.tmpdir"), "jirahost-attachments").getPath()));
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}
