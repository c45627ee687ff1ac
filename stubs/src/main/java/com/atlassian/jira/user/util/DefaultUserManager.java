// Stand-in for Jira's UserManager implementation: the users of the host's UserDirectory.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;
import jirahost.users.UserDirectory;

import java.util.Collection;

public class DefaultUserManager implements UserManager
{
    private final UserDirectory directory;

    public DefaultUserManager(UserDirectory directory)
    {
        this.directory = directory;
    }

    @Override
    public ApplicationUser getUserByKey(String userKey)
    {
        return directory.userByKey(userKey);
    }

    @Override
    public ApplicationUser getUserByName(String userName)
    {
        return directory.userByName(userName);
    }

    @Override
    public Collection<ApplicationUser> getAllApplicationUsers()
    {
        return directory.users();
    }
}
