// Stand-in for Crowd's GroupMembershipDeletedEvent: a user (the entity, by key) left a group.
package com.atlassian.crowd.event.group;

public class GroupMembershipDeletedEvent
{
    private final String entityName;

    public GroupMembershipDeletedEvent(String entityName)
    {
        this.entityName = entityName;
    }

    public String getEntityName()
    {
        return entityName;
    }
}
