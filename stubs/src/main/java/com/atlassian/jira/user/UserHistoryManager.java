// Stand-in for Jira's UserHistoryManager: what each user has used lately.
package com.atlassian.jira.user;

import java.util.List;

public interface UserHistoryManager
{
    void addItemToHistory(UserHistoryItem.Type type, ApplicationUser user, String entityId);

    List<UserHistoryItem> getHistory(UserHistoryItem.Type type, ApplicationUser user);

    void removeHistoryForUser(ApplicationUser user);
}
