// Replacement for the platform add-on's GroupRepository: the members of the host's groups as TempoUsers.
package com.pridedor.platform.api.user;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupRepository
{
    private final GroupManager groupManager;

    public GroupRepository(GroupManager groupManager)
    {
        this.groupManager = groupManager;
    }

    public List<TempoUser> getUsersInGroup(String groupName)
    {
        List<TempoUser> users = new ArrayList<TempoUser>();
        for (ApplicationUser user : groupManager.getUsersInGroup(groupName))
        {
            users.add(JiraUserUtils.toTempoUser(user));
        }
        return users;
    }

    public List<TempoUser> getActiveUsersInGroup(String groupName)
    {
        List<TempoUser> users = new ArrayList<TempoUser>();
        for (TempoUser user : getUsersInGroup(groupName))
        {
            if (user.isActive())
            {
                users.add(user);
            }
        }
        return users;
    }
}
