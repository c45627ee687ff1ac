// Stand-in for Crowd's GroupMembershipCreatedEvent: a user joined a group.
package com.atlassian.crowd.event.group;

public class GroupMembershipCreatedEvent
{
    private final String groupName;

    public GroupMembershipCreatedEvent(String groupName)
    {
        this.groupName = groupName;
    }

    public String getGroupName()
    {
        return groupName;
    }
}
