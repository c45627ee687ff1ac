// Stand-in for Jira's TimeTrackingConfiguration implementation: the "jira.timetracking.*" application properties.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.core.util.DateUtils;
import com.atlassian.jira.config.properties.ApplicationProperties;

import java.math.BigDecimal;

public class DefaultTimeTrackingConfiguration implements TimeTrackingConfiguration
{
    private final ApplicationProperties applicationProperties;

    public DefaultTimeTrackingConfiguration(ApplicationProperties applicationProperties)
    {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public boolean enabled()
    {
        return applicationProperties.getOption("jira.option.timetracking");
    }

    @Override
    public Mode getMode()
    {
        return applicationProperties.getOption("jira.timetracking.estimates.legacy.behaviour") ? Mode.LEGACY : Mode.MODERN;
    }

    @Override
    public DateUtils.Duration getDefaultUnit()
    {
        String unit = applicationProperties.getString("jira.timetracking.default.unit");
        return unit == null ? DateUtils.Duration.MINUTE : DateUtils.Duration.valueOf(unit);
    }

    @Override
    public TimeFormat getTimeFormat()
    {
        String format = applicationProperties.getString("jira.timetracking.format");
        return format == null ? TimeFormat.pretty : TimeFormat.valueOf(format);
    }

    @Override
    public BigDecimal getHoursPerDay()
    {
        return new BigDecimal(applicationProperties.getString("jira.timetracking.hours.per.day"));
    }

    @Override
    public BigDecimal getDaysPerWeek()
    {
        return new BigDecimal(applicationProperties.getString("jira.timetracking.days.per.week"));
    }

    @Override
    public boolean copyCommentToWorkDescriptionOnTransition()
    {
        return applicationProperties.getOption("jira.timetracking.copy.comment.to.work.description.on.transition");
    }
}
