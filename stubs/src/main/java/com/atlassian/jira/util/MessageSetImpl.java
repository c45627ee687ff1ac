// Stand-in for Jira's MessageSetImpl: a MessageSet filled by the host's checks.
package com.atlassian.jira.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class MessageSetImpl implements MessageSet
{
    private final Set<String> errors = new LinkedHashSet<String>();
    private final Set<String> warnings = new LinkedHashSet<String>();

    public void addErrorMessage(String message)
    {
        errors.add(message);
    }

    public void addWarningMessage(String message)
    {
        warnings.add(message);
    }

    @Override
    public boolean hasAnyErrors()
    {
        return !errors.isEmpty();
    }

    @Override
    public Set<String> getErrorMessages()
    {
        return errors;
    }

    @Override
    public Set<String> getWarningMessages()
    {
        return warnings;
    }
}
