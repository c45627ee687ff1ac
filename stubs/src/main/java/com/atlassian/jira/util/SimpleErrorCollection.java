// Stand-in for Jira's SimpleErrorCollection: an ErrorCollection held in memory.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleErrorCollection implements ErrorCollection
{
    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private final List<String> errorMessages = new ArrayList<String>();
    private final Set<Reason> reasons = EnumSet.noneOf(Reason.class);

    @Override
    public void addError(String field, String message)
    {
        errors.put(field, message);
    }

    @Override
    public void addError(String field, String message, Reason reason)
    {
        addError(field, message);
        addReason(reason);
    }

    @Override
    public void addErrorMessage(String message)
    {
        errorMessages.add(message);
    }

    @Override
    public void addErrorMessage(String message, Reason reason)
    {
        addErrorMessage(message);
        addReason(reason);
    }

    @Override
    public void addErrorCollection(ErrorCollection other)
    {
        if (other != null)
        {
            errors.putAll(other.getErrors());
            errorMessages.addAll(other.getErrorMessages());
            reasons.addAll(other.getReasons());
        }
    }

    @Override
    public void addReason(Reason reason)
    {
        if (reason != null)
        {
            reasons.add(reason);
        }
    }

    @Override
    public Map<String, String> getErrors()
    {
        return errors;
    }

    @Override
    public Collection<String> getErrorMessages()
    {
        return errorMessages;
    }

    @Override
    public Set<Reason> getReasons()
    {
        return reasons;
    }

    @Override
    public boolean hasAnyErrors()
    {
        return !errors.isEmpty() || !errorMessages.isEmpty();
    }

    @Override
    public String toString()
    {
        return "Errors: " + errors + ", Error Messages: " + errorMessages;
    }
}
