// Stand-in for Jira's TimeTrackingConfiguration: Jira's time tracking settings.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.core.util.DateUtils;

import java.math.BigDecimal;

public interface TimeTrackingConfiguration
{
    boolean enabled();

    Mode getMode();

    DateUtils.Duration getDefaultUnit();

    TimeFormat getTimeFormat();

    BigDecimal getHoursPerDay();

    BigDecimal getDaysPerWeek();

    boolean copyCommentToWorkDescriptionOnTransition();

    /** How estimates behave when work is logged. */
    enum Mode
    {
        LEGACY,
        MODERN
    }

    /** How durations are shown: "1w 2d", "9.5d" or "76h". */
    enum TimeFormat
    {
        pretty,
        days,
        hours
    }
}
