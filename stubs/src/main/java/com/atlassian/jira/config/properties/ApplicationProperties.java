// Stand-in for Jira's ApplicationProperties: Jira's settings by key.
package com.atlassian.jira.config.properties;

import java.util.Locale;

public interface ApplicationProperties
{
    String getString(String key);

    boolean getOption(String key);

    Locale getDefaultLocale();
}
