// Replacement for the platform add-on's ServiceException: carries a failed service's errors up to the REST layer.
package com.pridedor.platform.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;

public class ServiceException extends RuntimeException
{
    private final ErrorCollection errorCollection;

    public ServiceException(ErrorCollection errorCollection)
    {
        super(firstMessage(errorCollection));
        this.errorCollection = errorCollection;
    }

    /** Throws when the outcome is not valid. */
    public static void check(ServiceOutcome<?> outcome)
    {
        if (!outcome.isValid())
        {
            throw new ServiceException(outcome.getErrorCollection());
        }
    }

    /** Throws when the collection holds any error. */
    public static void check(ErrorCollection errors)
    {
        if (errors != null && errors.hasAnyErrors())
        {
            throw new ServiceException(errors);
        }
    }

    public ErrorCollection getErrorCollection()
    {
        return errorCollection;
    }

    private static String firstMessage(ErrorCollection errors)
    {
        if (errors == null)
        {
            return null;
        }
        if (!errors.getErrorMessages().isEmpty())
        {
            return errors.getErrorMessages().iterator().next();
        }
        return errors.getErrors().isEmpty() ? null : errors.getErrors().values().iterator().next();
    }
}
