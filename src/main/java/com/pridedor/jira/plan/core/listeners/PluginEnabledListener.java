/*
 * Declares a callback for plugin enabled events, with Spring lifecycle hooks so an implementation
 * can register and unregister itself for events.
 */
package com.pridedor.jira.plan.core.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public interface PluginEnabledListener extends InitializingBean, DisposableBean {
    @EventListener
    void onPluginInstalled(PluginEnabledEvent pluginEnabledEvent);
}
