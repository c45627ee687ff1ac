// Stand-in for Jira's SystemSearchConstants: the JQL names of the system fields the callers query.
package com.atlassian.jira.issue.search.constants;

import com.atlassian.jira.issue.search.ClauseNames;

/**
 * Factories return this class with JQL names only; Jira's return other constant types.
 */
public final class SystemSearchConstants
{
    private final ClauseNames clauseNames;

    private SystemSearchConstants(String primaryName, String... otherNames)
    {
        this.clauseNames = new ClauseNames(primaryName, otherNames);
    }

    public ClauseNames getJqlClauseNames()
    {
        return clauseNames;
    }

    public static SystemSearchConstants forStatus()
    {
        return new SystemSearchConstants("status");
    }

    public static SystemSearchConstants forLabels()
    {
        return new SystemSearchConstants("labels");
    }

    public static SystemSearchConstants forSavedFilter()
    {
        return new SystemSearchConstants("filter", "request", "savedFilter", "searchRequest");
    }
}
