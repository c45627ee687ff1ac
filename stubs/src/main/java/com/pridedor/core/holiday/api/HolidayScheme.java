// Replacement for the core add-on's HolidayScheme: a named set of holidays that users follow.
package com.pridedor.core.holiday.api;

public interface HolidayScheme
{
    int getId();

    String getName();

    String getDescription();

    boolean isDefaultScheme();

    int getMemberCount();
}
