/*
 * Translates user events into index writes. Each handler resolves the event's username to a
 * TempoUser through UserRepository and passes the user or its key to UserIndexWriteService. An
 * update goes one of three ways: a deactivated user loses its rows, an active user with no rows in
 * the index is treated as reactivated and gets them rebuilt, and any other user has existing rows
 * updated. Registration with the EventPublisher follows the Spring bean lifecycle.
 */
package com.pridedor.jira.plan.core.listeners;

import com.atlassian.crowd.event.user.UserCreatedEvent;
import com.atlassian.crowd.event.user.UserDeletedEvent;
import com.atlassian.crowd.event.user.UserUpdatedEvent;
import com.atlassian.crowd.model.user.User;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.indexing.IndexQuery;
import com.pridedor.jira.plan.core.indexing.UserIndexSearchService;
import com.pridedor.jira.plan.core.indexing.UserIndexWriteService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

public class TempoUserEventListenerImpl implements TempoUserEventListener {

    private EventPublisher eventPublisher;
    private UserIndexWriteService userIndexWriteService;
    private UserIndexSearchService userIndexSearchService;
    private UserRepository userRepository;

    public TempoUserEventListenerImpl(EventPublisher eventPublisher,
                                      UserRepository userRepository,
                                      UserIndexWriteService userIndexWriteService,
                                      UserIndexSearchService userIndexSearchService) {
        this.eventPublisher = eventPublisher;
        this.userRepository = userRepository;
        this.userIndexWriteService = userIndexWriteService;
        this.userIndexSearchService = userIndexSearchService;
    }

    /**
     * If the username cannot be resolved, null is passed on, which UserIndexWriteServiceImpl
     * rejects with IllegalArgumentException.
     */
    @Override
    @EventListener
    public void onUserCreatedEvent(UserCreatedEvent userCreatedEvent) {
        User createdUser = userCreatedEvent.getUser();
        TempoUser user = userRepository.getUserByName(createdUser.getName());
        userIndexWriteService.updateIndexOnUserCreated(user);
    }

    @Override
    @EventListener
    public void onUserUpdatedEvent(UserUpdatedEvent userUpdatedEvent) {

        User jiraUser = userUpdatedEvent.getUser();

        if (jiraUser == null) {
            return;
        }

        TempoUser user = userRepository.getUserByName(jiraUser.getName());

        //user not known, skipping index update
        if (user == null) {
            return;
        }

        // Deactivation is checked first and uses the event's user, so an inactive user is removed
        // from the index even when rows exist; the reactivation check is reached only for active
        // users.
        if (isUserDeactivated(jiraUser)) {
            userIndexWriteService.updateIndexOnUserDelete(user.getKey());
        } else if (isUserReactivated(user)) {
            userIndexWriteService.updateIndexOnUserReActivated(user);
        } else {
            userIndexWriteService.updateIndexOnUserUpdate(user);
        }
    }

    private boolean isUserDeactivated(User jiraUser) {
        return !jiraUser.isActive();
    }


    /**
     * True when a search restricted to this user's key finds no rows, as after an earlier
     * deactivation removed them; an active user that was never indexed also matches and gets rows
     * created.
     */
    private boolean isUserReactivated(TempoUser user) {
        return userIndexSearchService.searchIndex(IndexQuery.Builder.anIndexQuery().withUserKeys(Sets.newHashSet(user.getKey())).build()).isEmpty();
    }

    @Override
    @EventListener
    public void onUserDeletedEvent(UserDeletedEvent userDeletedEvent) {
        TempoUser user = userRepository.getUserByName(userDeletedEvent.getUsername());

        //user not known, skipping index update
        if (user != null) {
            userIndexWriteService.updateIndexOnUserDelete(user.getKey());
        }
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
