// Stand-in for Jira's ClauseNames: the JQL names of a field (its primary name first).
package com.atlassian.jira.issue.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClauseNames
{
    private final String primaryName;
    private final Set<String> names;

    public ClauseNames(String primaryName, String... otherNames)
    {
        this.primaryName = primaryName;
        Set<String> all = new LinkedHashSet<String>();
        all.add(primaryName);
        all.addAll(Arrays.asList(otherNames));
        this.names = Collections.unmodifiableSet(all);
    }

    public String getPrimaryName()
    {
        return primaryName;
    }

    public Set<String> getJqlFieldNames()
    {
        return names;
    }

    public boolean contains(String name)
    {
        for (String candidate : names)
        {
            if (candidate.equalsIgnoreCase(name))
            {
                return true;
            }
        }
        return false;
    }
}
