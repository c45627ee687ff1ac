// Replacement for the platform add-on's EventPublisher: publishes the plug-in's events and registers its listeners.
package com.pridedor.platform.api.event;

public interface EventPublisher
{
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
