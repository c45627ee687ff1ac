// Stand-in for Jira's UserHistoryManager implementation: each user's history in memory, the latest first, each entity once; none for anonymous users.
package com.atlassian.jira.user;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultUserHistoryManager implements UserHistoryManager
{
    private static final int MAX_ITEMS = 50;

    /**
     * Histories live only in this map and vanish with the process, unlike Jira, which keeps user
     * history in its database.
     */
    private final Map<String, LinkedList<UserHistoryItem>> histories = new ConcurrentHashMap<String, LinkedList<UserHistoryItem>>();

    @Override
    public void addItemToHistory(UserHistoryItem.Type type, ApplicationUser user, String entityId)
    {
        if (user == null)
        {
            return;
        }
        LinkedList<UserHistoryItem> items = histories.computeIfAbsent(user.getKey(), key -> new LinkedList<UserHistoryItem>());
        synchronized (items)
        {
            for (Iterator<UserHistoryItem> it = items.iterator(); it.hasNext(); )
            {
                UserHistoryItem item = it.next();
                if (item.getType().equals(type) && item.getEntityId().equals(entityId))
                {
                    it.remove();
                }
            }
            items.addFirst(new UserHistoryItem(type, entityId));
            while (items.size() > MAX_ITEMS)
            {
                items.removeLast();
            }
        }
    }

    @Override
    public List<UserHistoryItem> getHistory(UserHistoryItem.Type type, ApplicationUser user)
    {
        List<UserHistoryItem> result = new ArrayList<UserHistoryItem>();
        LinkedList<UserHistoryItem> items = user == null ? null : histories.get(user.getKey());
        if (items != null)
        {
            synchronized (items)
            {
                for (UserHistoryItem item : items)
                {
                    if (item.getType().equals(type))
                    {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void removeHistoryForUser(ApplicationUser user)
    {
        if (user != null)
        {
            histories.remove(user.getKey());
        }
    }
}
