// Replacement for the platform add-on's TimeConverter: the host's working week (days per week, hours per day).
package com.pridedor.platform.api.time;

import java.math.BigDecimal;

public class TimeConverter
{
    private final boolean enabled;
    private final BigDecimal daysPerWeek;
    private final BigDecimal defaultHoursPerDay;

    public TimeConverter(boolean enabled, BigDecimal daysPerWeek, BigDecimal defaultHoursPerDay)
    {
        this.enabled = enabled;
        this.daysPerWeek = daysPerWeek;
        this.defaultHoursPerDay = defaultHoursPerDay;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public BigDecimal getDaysPerWeek()
    {
        return daysPerWeek;
    }

    public BigDecimal getDefaultHoursPerDay()
    {
        return defaultHoursPerDay;
    }
}
