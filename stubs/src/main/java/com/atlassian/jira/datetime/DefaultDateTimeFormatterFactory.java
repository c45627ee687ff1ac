// Stand-in for Jira's DateTimeFormatterFactory implementation: SimpleDateFormat patterns from the application properties.
package com.atlassian.jira.datetime;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.timezone.DefaultTimeZoneManager;
import com.atlassian.jira.util.I18nHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date picker: "jira.date.picker.java.format"; date-time picker: "jira.date.time.picker.java.format". Without a user
 * or zone, the default locale and zone.
 */
public class DefaultDateTimeFormatterFactory implements DateTimeFormatterFactory
{
    private final ApplicationProperties applicationProperties;
    private final JiraAuthenticationContext authenticationContext;
    private final DefaultTimeZoneManager timeZoneManager;
    private final I18nHelper.BeanFactory i18nFactory;

    public DefaultDateTimeFormatterFactory(ApplicationProperties applicationProperties, JiraAuthenticationContext authenticationContext,
            DefaultTimeZoneManager timeZoneManager, I18nHelper.BeanFactory i18nFactory)
    {
        this.applicationProperties = applicationProperties;
        this.authenticationContext = authenticationContext;
        this.timeZoneManager = timeZoneManager;
        this.i18nFactory = i18nFactory;
    }

    @Override
    public DateTimeFormatter formatter()
    {
        return new Formatter(DateTimeStyle.DATE_PICKER, applicationProperties.getDefaultLocale(), timeZoneManager.getDefaultTimezone());
    }

    private final class Formatter implements DateTimeFormatter
    {
        private final DateTimeStyle style;
        private final Locale locale;
        private final TimeZone zone;

        Formatter(DateTimeStyle style, Locale locale, TimeZone zone)
        {
            this.style = style;
            this.locale = locale;
            this.zone = zone;
        }

        @Override
        public DateTimeFormatter withStyle(DateTimeStyle newStyle)
        {
            return new Formatter(newStyle, locale, zone);
        }

        @Override
        public DateTimeFormatter forLoggedInUser()
        {
            return new Formatter(style, i18nFactory.getInstance(authenticationContext.getLoggedInUser()).getLocale(),
                    timeZoneManager.getLoggedInUserTimeZone());
        }

        @Override
        public DateTimeFormatter withSystemZone()
        {
            return new Formatter(style, locale, timeZoneManager.getDefaultTimezone());
        }

        @Override
        public String format(Date date)
        {
            return dateFormat().format(date);
        }

        @Override
        public Date parse(String text)
        {
            String trimmed = text.trim();
            ParsePosition position = new ParsePosition(0);
            Date date = dateFormat().parse(trimmed, position);
            if (date == null || position.getIndex() != trimmed.length())
            {
                throw new IllegalArgumentException("Cannot parse '" + text + "' as " + style);
            }
            return date;
        }

        private SimpleDateFormat dateFormat()
        {
            String key = style == DateTimeStyle.DATE_PICKER ? "jira.date.picker.java.format" : "jira.date.time.picker.java.format";
            SimpleDateFormat format = new SimpleDateFormat(applicationProperties.getString(key), locale);
            format.setTimeZone(zone);
            format.setLenient(false);
            return format;
        }
    }
}
