// Stand-in for Jira's ErrorCollection: field errors, general messages and the reasons behind them.
package com.atlassian.jira.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ErrorCollection
{
    void addError(String field, String message);

    void addError(String field, String message, Reason reason);

    void addErrorMessage(String message);

    void addErrorMessage(String message, Reason reason);

    void addErrorCollection(ErrorCollection errors);

    void addReason(Reason reason);

    Map<String, String> getErrors();

    Collection<String> getErrorMessages();

    Set<Reason> getReasons();

    boolean hasAnyErrors();

    enum Reason
    {
        /**
         * This stub has only four reasons; Jira's Reason also has others, such as NOT_LOGGED_IN.
         */
        NOT_FOUND,
        FORBIDDEN,
        VALIDATION_FAILED,
        SERVER_ERROR
    }
}
