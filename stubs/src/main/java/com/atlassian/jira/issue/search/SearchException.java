// Stand-in for Jira's SearchException: an issue search failed.
package com.atlassian.jira.issue.search;

public class SearchException extends Exception
{
    public SearchException(String message)
    {
        super(message);
    }

    public SearchException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
