// Replacement for the platform add-on's EventType: the kinds of events a public API type announces.
package com.pridedor.platform.annotation;

public enum EventType
{
    CREATED,
    UPDATED,
    DELETED
}
