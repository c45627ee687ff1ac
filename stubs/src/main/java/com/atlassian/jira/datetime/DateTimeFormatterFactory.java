// Stand-in for Jira's DateTimeFormatterFactory: makes DateTimeFormatters.
package com.atlassian.jira.datetime;

public interface DateTimeFormatterFactory
{
    DateTimeFormatter formatter();
}
