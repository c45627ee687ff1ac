/*
 * Declares a handler for team deletion events on a type that also takes part in Spring's bean
 * initialization and destruction callbacks.
 */
package com.pridedor.jira.plan.core.listeners;

import com.atlassian.event.api.EventListener;
import com.pridedor.team.api.event.TeamDeletedEvent;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public interface TeamEventListener extends InitializingBean, DisposableBean {

    @EventListener
    void onTeamDeletedEvent(TeamDeletedEvent teamDeletedEvent);

}
