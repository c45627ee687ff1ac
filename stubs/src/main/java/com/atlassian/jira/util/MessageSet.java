// Stand-in for Jira's MessageSet: the errors and warnings of a check (e.g. a JQL validation).
package com.atlassian.jira.util;

import java.util.Set;

public interface MessageSet
{
    boolean hasAnyErrors();

    Set<String> getErrorMessages();

    Set<String> getWarningMessages();
}
