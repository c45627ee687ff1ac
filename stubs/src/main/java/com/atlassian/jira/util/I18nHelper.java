// Stand-in for Jira's I18nHelper: translated texts by key, for one locale.
package com.atlassian.jira.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Locale;

public interface I18nHelper
{
    Locale getLocale();

    String getText(String key);

    String getText(String key, Object... args);

    /** Makes the I18nHelper of a locale or of a user. */
    interface BeanFactory
    {
        I18nHelper getInstance(Locale locale);

        I18nHelper getInstance(ApplicationUser user);
    }
}
