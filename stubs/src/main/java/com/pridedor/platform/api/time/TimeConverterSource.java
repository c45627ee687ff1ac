// Replacement for the platform add-on's TimeConverterSource: the time converter from the host's time tracking settings.
package com.pridedor.platform.api.time;

import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;

public class TimeConverterSource
{
    private final TimeTrackingConfiguration timeTracking;

    public TimeConverterSource(TimeTrackingConfiguration timeTracking)
    {
        this.timeTracking = timeTracking;
    }

    /** Read on each call, so changed host settings show at once. */
    public TimeConverter get()
    {
        return new TimeConverter(timeTracking.enabled(), timeTracking.getDaysPerWeek(), timeTracking.getHoursPerDay());
    }
}
