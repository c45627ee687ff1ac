// Stand-in for Jira's GroupManager: the host's groups and their members.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * Fewer methods than Jira's GroupManager, which also has groupExists and isUserInGroup.
 */
public interface GroupManager
{
    Collection<Group> getAllGroups();

    Group getGroup(String groupName);

    Group createGroup(String groupName);

    void addUserToGroup(ApplicationUser user, Group group);

    Collection<ApplicationUser> getUsersInGroup(String groupName);

    Collection<String> getGroupNamesForUser(String userName);
}
