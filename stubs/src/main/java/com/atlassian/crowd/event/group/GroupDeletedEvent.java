// Stand-in for Crowd's GroupDeletedEvent: a group was deleted.
package com.atlassian.crowd.event.group;

public class GroupDeletedEvent
{
}
