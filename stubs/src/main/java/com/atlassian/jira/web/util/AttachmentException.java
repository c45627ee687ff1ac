// Stand-in for Jira's AttachmentException: an attachment could not be stored.
package com.atlassian.jira.web.util;

public class AttachmentException extends Exception
{
    public AttachmentException(String message)
    {
        super(message);
    }

    public AttachmentException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
