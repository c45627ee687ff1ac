// Replacement for the platform add-on's UserRepository: the host's users as TempoUsers.
package com.pridedor.platform.api.user;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.pridedor.platform.jira.user.JiraTempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.ArrayList;
import java.util.List;

public class UserRepository
{
    private final UserManager userManager;

    public UserRepository(UserManager userManager)
    {
        this.userManager = userManager;
    }

    /** Null when the host has no user with this key. */
    public TempoUser getUserByKey(String key)
    {
        return JiraUserUtils.toTempoUser(userManager.getUserByKey(key));
    }

    /** Null when the host has no user with this name. */
    public TempoUser getUserByName(String name)
    {
        return JiraUserUtils.toTempoUser(userManager.getUserByName(name));
    }

    public TempoUser getUserByKeyEvenWhenUnknown(String key)
    {
        TempoUser user = getUserByKey(key);
        return user != null ? user : JiraTempoUser.unknown(key);
    }

    public TempoUser getUserByNameEvenWhenUnknown(String name)
    {
        TempoUser user = getUserByName(name);
        return user != null ? user : JiraTempoUser.unknown(name);
    }

    public List<TempoUser> getAllUsers()
    {
        List<TempoUser> users = new ArrayList<TempoUser>();
        for (ApplicationUser user : userManager.getAllApplicationUsers())
        {
            users.add(JiraUserUtils.toTempoUser(user));
        }
        return users;
    }

    /** A page of all users: at most {@code max} users from position {@code start}. */
    public List<TempoUser> getUsers(int start, int max)
    {
        List<TempoUser> users = getAllUsers();
        int from = Math.min(Math.max(start, 0), users.size());
        return new ArrayList<TempoUser>(users.subList(from, Math.min(users.size(), from + Math.max(max, 0))));
    }
}
