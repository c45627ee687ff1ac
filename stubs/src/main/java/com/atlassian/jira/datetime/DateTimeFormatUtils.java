// Stand-in for Jira's DateTimeFormatUtils: the date picker's calendar (JavaScript) format from the application properties.
package com.atlassian.jira.datetime;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;

public final class DateTimeFormatUtils
{
    private DateTimeFormatUtils()
    {
    }

    public static String getDateFormat()
    {
        return ComponentAccessor.getComponent(ApplicationProperties.class).getString("jira.date.picker.javascript.format");
    }
}
