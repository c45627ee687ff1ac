// Stand-in for Jira's EntityNotFoundException: a looked-up entity does not exist.
package com.atlassian.jira.bc;

public class EntityNotFoundException extends Exception
{
    public EntityNotFoundException(String message)
    {
        super(message);
    }
}
