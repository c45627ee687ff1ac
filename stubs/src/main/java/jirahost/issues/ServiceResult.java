// Part of the Jira host stand-in: the shared part of the services' validation and action results (valid when no errors).
package jirahost.issues;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public abstract class ServiceResult
{
    private final ErrorCollection errorCollection;

    protected ServiceResult(ErrorCollection errorCollection)
    {
        this.errorCollection = errorCollection == null ? new SimpleErrorCollection() : errorCollection;
    }

    public boolean isValid()
    {
        return !errorCollection.hasAnyErrors();
    }

    public ErrorCollection getErrorCollection()
    {
        return errorCollection;
    }
}
