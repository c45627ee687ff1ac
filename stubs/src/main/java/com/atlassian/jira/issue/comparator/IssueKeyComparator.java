// Stand-in for Jira's IssueKeyComparator: orders issue keys by project key, then by number (ABC-2 before ABC-10).
package com.atlassian.jira.issue.comparator;

import java.util.Comparator;

public class IssueKeyComparator implements Comparator<String>
{
    @Override
    public int compare(String key1, String key2)
    {
        if (key1 == null || key2 == null)
        {
            return key1 == null ? (key2 == null ? 0 : -1) : 1;
        }
        int dash1 = key1.lastIndexOf('-');
        int dash2 = key2.lastIndexOf('-');
        String project1 = dash1 < 0 ? key1 : key1.substring(0, dash1);
        String project2 = dash2 < 0 ? key2 : key2.substring(0, dash2);
        int byProject = project1.compareTo(project2);
        if (byProject != 0)
        {
            return byProject;
        }
        return Long.compare(number(key1, dash1), number(key2, dash2));
    }

    private static long number(String key, int dash)
    {
        try
        {
            return dash < 0 ? 0 : Long.parseLong(key.substring(dash + 1));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
