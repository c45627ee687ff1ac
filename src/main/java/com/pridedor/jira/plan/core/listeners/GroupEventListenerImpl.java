/*
 * Keeps the user index in step with group changes by forwarding group events to
 * UserIndexWriteService. Deleting a group or a membership triggers a full rebuild, while a new
 * membership refreshes only the rows for that group. The listener registers with the
 * EventPublisher when Spring finishes creating the bean and unregisters when it is destroyed.
 */
package com.pridedor.jira.plan.core.listeners;

import com.atlassian.crowd.event.group.GroupDeletedEvent;
import com.atlassian.crowd.event.group.GroupMembershipCreatedEvent;
import com.atlassian.crowd.event.group.GroupMembershipDeletedEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.pridedor.jira.plan.core.indexing.UserIndexWriteService;
import com.pridedor.platform.api.user.UserRepository;

public class GroupEventListenerImpl implements GroupEventListener {

    private final UserIndexWriteService userIndexWriteService;
    private final EventPublisher eventPublisher;
    private final UserRepository userRepository;


    public GroupEventListenerImpl(UserIndexWriteService userIndexWriteService,
                                  EventPublisher eventPublisher, UserRepository userRepository) {
        this.userIndexWriteService = userIndexWriteService;
        this.eventPublisher = eventPublisher;
        this.userRepository = userRepository;
    }

    /**
     * A deleted group can affect rows of many users, so the whole index is rebuilt.
     */
    @Override
    @EventListener
    public void onGroupDeleted(GroupDeletedEvent groupDeletedEvent) {
        userIndexWriteService.indexAll();
    }

    @Override
    @EventListener
    public void onGroupMembershipDeleted(GroupMembershipDeletedEvent groupMembershipDeletedEvent) {
        // The event's entity name is a username, not a user key, so the whole index is rebuilt
        // instead of refreshing a single user's rows.
        userIndexWriteService.indexAll();
    }

    /**
     * Only the group name is passed on; rows for that group's memberships are then updated in
     * place with updateRow.
     */
    @Override
    @EventListener
    public void onGroupMemberShipCreated(GroupMembershipCreatedEvent groupMembershipCreatedEvent) {
        userIndexWriteService.updateIndexOnGroupChange(groupMembershipCreatedEvent.getGroupName());
    }

    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
}
