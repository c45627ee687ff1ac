// Stand-in for Jira's DateTimeStyle: the styles dates are shown and entered in.
package com.atlassian.jira.datetime;

public enum DateTimeStyle
{
    DATE_PICKER,
    DATE_TIME_PICKER
}
