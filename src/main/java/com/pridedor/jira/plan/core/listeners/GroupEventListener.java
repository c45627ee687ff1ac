/*
 * Declares the group event callbacks the index reacts to; extending InitializingBean and
 * DisposableBean lets Spring call the hooks an implementation uses to register with the event
 * publisher.
 */
package com.pridedor.jira.plan.core.listeners;

import com.atlassian.crowd.event.group.GroupDeletedEvent;
import com.atlassian.crowd.event.group.GroupMembershipCreatedEvent;
import com.atlassian.crowd.event.group.GroupMembershipDeletedEvent;
import com.atlassian.event.api.EventListener;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public interface GroupEventListener extends InitializingBean, DisposableBean {
    @EventListener
    void onGroupDeleted(GroupDeletedEvent deletedEvent);

    @EventListener
    void onGroupMembershipDeleted(GroupMembershipDeletedEvent deletedEvent);

    @EventListener
    void onGroupMemberShipCreated(GroupMembershipCreatedEvent createdEvent);
}
