// Stand-in for Jira's TimeZoneManager implementation: the user's "jira.user.timezone" preference, else the "jira.default.timezone" property, else the JVM's zone.
package com.atlassian.jira.timezone;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.UserPreferencesManager;

import java.util.TimeZone;

public class DefaultTimeZoneManager implements TimeZoneManager
{
    private final ApplicationProperties applicationProperties;
    private final JiraAuthenticationContext authenticationContext;
    private final UserPreferencesManager userPreferencesManager;

    public DefaultTimeZoneManager(ApplicationProperties applicationProperties, JiraAuthenticationContext authenticationContext,
            UserPreferencesManager userPreferencesManager)
    {
        this.applicationProperties = applicationProperties;
        this.authenticationContext = authenticationContext;
        this.userPreferencesManager = userPreferencesManager;
    }

    @Override
    public TimeZone getLoggedInUserTimeZone()
    {
        return getTimeZoneFor(authenticationContext.getLoggedInUser());
    }

    public TimeZone getTimeZoneFor(ApplicationUser user)
    {
        String zone = user == null ? null : userPreferencesManager.getExtendedPreferences(user).getText("jira.user.timezone");
        return zone != null ? TimeZone.getTimeZone(zone) : getDefaultTimezone();
    }

    public TimeZone getDefaultTimezone()
    {
        String zone = applicationProperties.getString("jira.default.timezone");
        return zone != null ? TimeZone.getTimeZone(zone) : TimeZone.getDefault();
    }
}
