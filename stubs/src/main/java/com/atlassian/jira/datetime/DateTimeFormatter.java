// Stand-in for Jira's DateTimeFormatter: formats and parses dates in a style, for a user and a zone.
package com.atlassian.jira.datetime;

import java.util.Date;

public interface DateTimeFormatter
{
    DateTimeFormatter withStyle(DateTimeStyle style);

    DateTimeFormatter forLoggedInUser();

    DateTimeFormatter withSystemZone();

    String format(Date date);

    Date parse(String text);
}
