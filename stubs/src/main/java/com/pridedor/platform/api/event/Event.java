// Replacement for the platform add-on's Event: the marker of the events the plug-in publishes.
package com.pridedor.platform.api.event;

public interface Event
{
}
