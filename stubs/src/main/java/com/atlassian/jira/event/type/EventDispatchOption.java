// Stand-in for Jira's EventDispatchOption: whether an issue change publishes an event, and which.
package com.atlassian.jira.event.type;

public final class EventDispatchOption
{
    public static final EventDispatchOption DO_NOT_DISPATCH = new EventDispatchOption(null);
    public static final EventDispatchOption ISSUE_UPDATED = new EventDispatchOption(EventType.ISSUE_UPDATED_ID);

    private final Long eventTypeId;

    private EventDispatchOption(Long eventTypeId)
    {
        this.eventTypeId = eventTypeId;
    }

    public boolean isEventBeingSent()
    {
        return eventTypeId != null;
    }

    public Long getEventTypeId()
    {
        return eventTypeId;
    }

    public static final class Factory
    {
        private Factory()
        {
        }

        public static EventDispatchOption get(Long eventTypeId)
        {
            return new EventDispatchOption(eventTypeId);
        }
    }
}
