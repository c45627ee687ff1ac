// Stand-in for Jira's GroupManager implementation, over the host's UserDirectory.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;
import jirahost.users.UserDirectory;

import java.util.Collection;
import java.util.Collections;

public class DefaultGroupManager implements GroupManager
{
    private final UserDirectory directory;

    public DefaultGroupManager(UserDirectory directory)
    {
        this.directory = directory;
    }

    @Override
    public Collection<Group> getAllGroups()
    {
        return directory.groups();
    }

    @Override
    public Group getGroup(String groupName)
    {
        return directory.group(groupName);
    }

    @Override
    public Group createGroup(String groupName)
    {
        return directory.createGroup(groupName);
    }

    @Override
    public void addUserToGroup(ApplicationUser user, Group group)
    {
        directory.addMember(user, group.getName());
    }

    @Override
    public Collection<ApplicationUser> getUsersInGroup(String groupName)
    {
        return directory.membersOf(groupName);
    }

    @Override
    public Collection<String> getGroupNamesForUser(String userName)
    {
        ApplicationUser user = directory.userByName(userName);
        return user == null ? Collections.<String>emptyList() : directory.groupNamesOf(user.getKey());
    }
}
