// Replacement for the platform add-on's event publisher: passes everything to the host's event publisher.
package com.pridedor.platform.api.event;

public class HostEventPublisher implements EventPublisher
{
    private final com.atlassian.event.api.EventPublisher hostPublisher;

    public HostEventPublisher(com.atlassian.event.api.EventPublisher hostPublisher)
    {
        this.hostPublisher = hostPublisher;
    }

    @Override
    public void publish(Object event)
    {
        hostPublisher.publish(event);
    }

    @Override
    public void register(Object listener)
    {
        hostPublisher.register(listener);
    }

    @Override
    public void unregister(Object listener)
    {
        hostPublisher.unregister(listener);
    }
}
