/*
 * Declares the user created, updated and deleted callbacks that keep the index current, extending
 * the Spring lifecycle interfaces so implementations can register and unregister with the event
 * publisher.
 */
package com.pridedor.jira.plan.core.listeners;

import com.atlassian.crowd.event.user.UserCreatedEvent;
import com.atlassian.crowd.event.user.UserDeletedEvent;
import com.atlassian.crowd.event.user.UserUpdatedEvent;
import com.atlassian.event.api.EventListener;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public interface TempoUserEventListener extends InitializingBean, DisposableBean {

    @EventListener
    void onUserCreatedEvent(UserCreatedEvent userCreatedEvent);

    @EventListener
    void onUserUpdatedEvent(UserUpdatedEvent userUpdatedEvent);

    @EventListener
    void onUserDeletedEvent(UserDeletedEvent userDeletedEvent);
}
