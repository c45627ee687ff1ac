// Stand-in for Jira's ServiceOutcome: a service call's value or its errors.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public interface ServiceOutcome<T>
{
    boolean isValid();

    T getReturnedValue();

    T get();

    ErrorCollection getErrorCollection();
}
