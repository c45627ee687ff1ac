/*
 * Parses and formats Jira durations using working-time figures passed by the caller instead of the
 * global time tracking settings. Each call builds a fresh JiraDurationUtils around an inner
 * configuration. That configuration returns the given days per week and hours per day and passes
 * every other setting to the real Jira configuration. So a duration such as "1d" converts to
 * seconds by the caller's hours per day: for example, 8 hours gives 28800 seconds, while 6 hours
 * gives 21600.
 */
package com.pridedor.folio.p2.service.jira;

import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.JiraDurationUtils;
import com.pridedor.folio.service.jira.JiraDurationFormatter;

import java.math.BigDecimal;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JiraDurationFormatterImpl implements JiraDurationFormatter {
    @Autowired
    private ApplicationProperties applicationProperties;
    @Autowired
    private JiraAuthenticationContext authenticationContext;
    @Autowired
    private TimeTrackingConfiguration timeTrackingConfiguration;
    @Autowired
    EventPublisher eventPublisher;
    @Autowired
    private I18nHelper.BeanFactory i18nFactory;

    @Override
    public Long parseDuration(BigDecimal daysPerWeek, BigDecimal hoursPerDay, String duration, Locale locale) throws InvalidDurationException {
        // Throws InvalidDurationException for text that Jira's duration parser rejects.
        return getJiraDurationUtils(daysPerWeek, hoursPerDay).parseDuration(duration, locale);
    }

    @Override
    public String getFormattedDuration(BigDecimal daysPerWeek, BigDecimal hoursPerDay, long durationInSeconds, Locale locale) {
        return getJiraDurationUtils(daysPerWeek, hoursPerDay).getFormattedDuration(durationInSeconds, locale);
    }

    @Override
    public String getShortFormattedDuration(BigDecimal daysPerWeek, BigDecimal hoursPerDay, long durationInSeconds, Locale locale) {
        return getJiraDurationUtils(daysPerWeek, hoursPerDay).getShortFormattedDuration(durationInSeconds, locale);
    }

    /**
     * A new instance per call keeps differing day and week lengths from leaking between callers,
     * at the cost of building the utility each time.
     */
    private JiraDurationUtils getJiraDurationUtils(BigDecimal daysPerWeek, BigDecimal hoursPerDay) {
        return new JiraDurationUtils(applicationProperties, authenticationContext, new FolioTimeTrackingConfiguration(daysPerWeek, hoursPerDay), eventPublisher, i18nFactory);
    }

    /**
     * Inner, not static, so that it can reach the outer class's timeTrackingConfiguration for the
     * settings it does not override.
     */
    protected class FolioTimeTrackingConfiguration implements TimeTrackingConfiguration {
        private BigDecimal daysPerWeek;
        private BigDecimal hoursPerDay;

        public FolioTimeTrackingConfiguration(BigDecimal daysPerWeek, BigDecimal hoursPerDay) {
            this.daysPerWeek = daysPerWeek;
            this.hoursPerDay = hoursPerDay;
        }

        /**
         * Mode, units, time format, enablement and the comment-copy flag all come from the Jira
         * configuration unchanged.
         */
        @Override
        public boolean enabled() {
            return timeTrackingConfiguration.enabled();
        }

        @Override
        public Mode getMode() {
            return timeTrackingConfiguration.getMode();
        }

        @Override
        public DateUtils.Duration getDefaultUnit() {
            return timeTrackingConfiguration.getDefaultUnit();
        }

        @Override
        public TimeFormat getTimeFormat() {
            return timeTrackingConfiguration.getTimeFormat();
        }

        /**
         * The caller's value replaces the global one, and it drives each day-to-seconds
         * conversion.
         */
        @Override
        public BigDecimal getHoursPerDay() {
            return hoursPerDay;
        }

        /**
         * The caller's value sets how many days make up a week when durations are given in weeks.
         */
        @Override
        public BigDecimal getDaysPerWeek() {
            return daysPerWeek;
        }

        @Override
        public boolean copyCommentToWorkDescriptionOnTransition() {
            return timeTrackingConfiguration.copyCommentToWorkDescriptionOnTransition();
        }
    }
}
