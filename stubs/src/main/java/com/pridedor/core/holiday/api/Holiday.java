// Replacement for the core add-on's Holiday: one holiday of a holiday scheme.
package com.pridedor.core.holiday.api;

import java.util.Date;

public interface Holiday extends Comparable<Holiday>
{
    /** A fixed holiday falls on the same day every year; a floating one only on its date. */
    enum Type
    {
        fixed, floating
    }

    int getId();

    int getSchemeId();

    String getName();

    String getDescription();

    /** The time off in seconds; 86400 is the whole day. */
    long getDuration();

    Type getType();

    Date getDate();
}
