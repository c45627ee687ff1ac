// Stand-in for Jira's TimeZoneManager: the time zone of the logged-in user.
package com.atlassian.jira.timezone;

import java.util.TimeZone;

public interface TimeZoneManager
{
    TimeZone getLoggedInUserTimeZone();
}
