// Stand-in for Jira's ServiceOutcomeImpl: a value with the ErrorCollection that came with it.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public class ServiceOutcomeImpl<T> implements ServiceOutcome<T>
{
    private final ErrorCollection errorCollection;
    private final T value;

    public ServiceOutcomeImpl(ErrorCollection errorCollection, T value)
    {
        this.errorCollection = errorCollection != null ? errorCollection : new SimpleErrorCollection();
        this.value = value;
    }

    public static <T> ServiceOutcomeImpl<T> ok(T value)
    {
        return new ServiceOutcomeImpl<T>(new SimpleErrorCollection(), value);
    }

    public static <T> ServiceOutcomeImpl<T> from(ErrorCollection errorCollection, T value)
    {
        return new ServiceOutcomeImpl<T>(errorCollection, value);
    }

    public static <T> ServiceOutcomeImpl<T> from(ErrorCollection errorCollection)
    {
        return new ServiceOutcomeImpl<T>(errorCollection, null);
    }

    public static <T> ServiceOutcomeImpl<T> error(String errorMessage)
    {
        SimpleErrorCollection errors = new SimpleErrorCollection();
        errors.addErrorMessage(errorMessage);
        return new ServiceOutcomeImpl<T>(errors, null);
    }

    public static <T> ServiceOutcomeImpl<T> error(String errorMessage, ErrorCollection.Reason reason)
    {
        SimpleErrorCollection errors = new SimpleErrorCollection();
        errors.addErrorMessage(errorMessage, reason);
        return new ServiceOutcomeImpl<T>(errors, null);
    }

    public static <T> ServiceOutcomeImpl<T> error(ServiceOutcome<?> failed)
    {
        return new ServiceOutcomeImpl<T>(failed.getErrorCollection(), null);
    }

    @Override
    public boolean isValid()
    {
        return !errorCollection.hasAnyErrors();
    }

    @Override
    public T getReturnedValue()
    {
        return value;
    }

    @Override
    public T get()
    {
        return value;
    }

    @Override
    public ErrorCollection getErrorCollection()
    {
        return errorCollection;
    }
}
