// Stand-in for Jira's UserUtil implementation, over the host's UserDirectory.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;
import jirahost.users.UserDirectory;

public class DefaultUserUtil implements UserUtil
{
    private final UserDirectory directory;

    public DefaultUserUtil(UserDirectory directory)
    {
        this.directory = directory;
    }

    @Override
    public void removeUser(ApplicationUser loggedInUser, ApplicationUser user)
    {
        directory.removeUser(user);
    }
}
