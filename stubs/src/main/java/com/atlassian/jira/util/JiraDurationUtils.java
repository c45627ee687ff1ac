// Stand-in for Jira's JiraDurationUtils: reads and writes durations with a time tracking configuration's day and week.
package com.atlassian.jira.util;

import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.Locale;

/** Units are written in English whatever the locale. */
public class JiraDurationUtils
{
    private final TimeTrackingConfiguration configuration;

    public JiraDurationUtils(ApplicationProperties applicationProperties, JiraAuthenticationContext authenticationContext,
            TimeTrackingConfiguration configuration, EventPublisher eventPublisher, I18nHelper.BeanFactory i18nFactory)
    {
        // Only the configuration is kept; the i18n factory and the other arguments are ignored, so
        // unit names are never translated, whereas Jira writes them in the locale's language.
        this.configuration = configuration;
    }

    public Long parseDuration(String duration, Locale locale) throws InvalidDurationException
    {
        return DateUtils.parseDuration(duration, configuration.getHoursPerDay(), configuration.getDaysPerWeek(),
                configuration.getDefaultUnit());
    }

    /** In the configured time format. */
    public String getFormattedDuration(Long seconds, Locale locale)
    {
        if (seconds == null)
        {
            return null;
        }
        switch (configuration.getTimeFormat())
        {
            case days:
                return DateUtils.formatDuration(seconds, configuration.getHoursPerDay(), configuration.getDaysPerWeek(), DateUtils.Duration.DAY);
            case hours:
                return DateUtils.formatDuration(seconds, configuration.getHoursPerDay(), configuration.getDaysPerWeek(), DateUtils.Duration.HOUR);
            default:
                return DateUtils.formatDuration(seconds, configuration.getHoursPerDay(), configuration.getDaysPerWeek(), true);
        }
    }

    public String getShortFormattedDuration(Long seconds, Locale locale)
    {
        return seconds == null ? null : DateUtils.formatDuration(seconds, configuration.getHoursPerDay(), configuration.getDaysPerWeek(), false);
    }
}
