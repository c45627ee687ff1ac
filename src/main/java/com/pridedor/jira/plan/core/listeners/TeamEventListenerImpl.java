/*
 * Keeps capacity allocations in step with team deletions: on each team deletion event it passes
 * the deleted team's id to the allocation service. The listener subscribes itself to the event
 * publisher after Spring has injected its dependencies and unsubscribes when the bean is
 * destroyed, so events reach it only between those two callbacks.
 */
package com.pridedor.jira.plan.core.listeners;

import com.atlassian.event.api.EventListener;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.team.api.event.TeamDeletedEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TeamEventListenerImpl implements TeamEventListener {

    private EventPublisher eventPublisher;
    private final AllocationService allocationService;

    @Autowired
    public TeamEventListenerImpl(AllocationService allocationService, EventPublisher eventPublisher) {
        this.allocationService = allocationService;
        this.eventPublisher = eventPublisher;
    }

    @Override
    @EventListener
    public void onTeamDeletedEvent(TeamDeletedEvent teamDeletedEvent) {
        allocationService.updateAllocationsWhenTeamWasDeleted(teamDeletedEvent.getTeam().getId());
    }

    @Override
    public void destroy() {
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() {
        eventPublisher.register(this);
    }

}
