/*
 * Rebuilds the user index when the plugin whose key equals COM_PRIDEDOR_TEMPO_PLANNER is enabled;
 * events for every other plugin are ignored. Registration with the EventPublisher happens in
 * afterPropertiesSet and is undone in destroy.
 */
package com.pridedor.jira.plan.core.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.pridedor.jira.plan.core.indexing.UserIndexWriteService;

import org.apache.log4j.Logger;

public class PluginEnabledListenerImpl implements PluginEnabledListener {

    public static final String COM_PRIDEDOR_TEMPO_PLANNER = "com.pridedor.tempo-planner";
    private final UserIndexWriteService userIndexWriteService;
    private final EventPublisher eventPublisher;
    private final Logger logger = Logger.getLogger(PluginEnabledListenerImpl.class);

    public PluginEnabledListenerImpl(UserIndexWriteService userIndexWriteService, EventPublisher eventPublisher) {
        this.userIndexWriteService = userIndexWriteService;
        this.eventPublisher = eventPublisher;
    }

    /**
     * Despite the method name, this runs on every enable event for the matching key, so enabling
     * the plugin again after a disable also triggers a full reindex.
     */
    @Override
    @EventListener
    public void onPluginInstalled(PluginEnabledEvent pluginEnabledEvent) {
        if (pluginEnabledEvent.getPlugin().getKey().equals(COM_PRIDEDOR_TEMPO_PLANNER)) {
            logger.debug("Got install event. Indexing users");
            userIndexWriteService.indexAll();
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
