// Stand-in for Jira's UserUtil: removes users.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

public interface UserUtil
{
    void removeUser(ApplicationUser loggedInUser, ApplicationUser user);
}
