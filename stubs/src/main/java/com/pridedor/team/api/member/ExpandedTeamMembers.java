// Replacement for the team add-on's ExpandedTeamMembers: the users of some teams with the dates they belong.
package com.pridedor.team.api.member;

import com.pridedor.core.datetime.range.LocalDateRange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpandedTeamMembers
{
    private final List<String> userKeys = new ArrayList<String>();
    private final List<LocalDateRange> ranges = new ArrayList<LocalDateRange>();

    public void add(String userKey, LocalDateRange range)
    {
        userKeys.add(userKey);
        ranges.add(range);
    }

    public boolean isEmpty()
    {
        return userKeys.isEmpty();
    }

    public Set<String> getTeamMemberKeysInPeriod(LocalDateRange period)
    {
        Set<String> keys = new HashSet<String>();
        for (int i = 0; i < userKeys.size(); i++)
        {
            if (period == null || ranges.get(i).intersects(period))
            {
                keys.add(userKeys.get(i));
            }
        }
        return keys;
    }
}
