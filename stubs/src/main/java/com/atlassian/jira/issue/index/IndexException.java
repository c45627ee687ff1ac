// Stand-in for Jira's IndexException: the issue index could not be updated.
package com.atlassian.jira.issue.index;

public class IndexException extends Exception
{
    public IndexException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
