// Stand-in for Atlassian event's EventPublisher: the host's event bus (jirahost.HostEventPublisher).
package com.atlassian.event.api;

public interface EventPublisher
{
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
