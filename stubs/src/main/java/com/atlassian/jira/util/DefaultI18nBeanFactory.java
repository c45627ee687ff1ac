// Stand-in for Jira's I18nHelper.BeanFactory implementation: one DefaultI18nHelper per locale; a user's is his "jira.user.locale" preference, else the default locale.
package com.atlassian.jira.util;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.UserPreferencesManager;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultI18nBeanFactory implements I18nHelper.BeanFactory
{
    private final ApplicationProperties applicationProperties;
    private final UserPreferencesManager userPreferencesManager;
    private final Map<Locale, I18nHelper> helpers = new ConcurrentHashMap<Locale, I18nHelper>();

    public DefaultI18nBeanFactory(ApplicationProperties applicationProperties, UserPreferencesManager userPreferencesManager)
    {
        this.applicationProperties = applicationProperties;
        this.userPreferencesManager = userPreferencesManager;
    }

    @Override
    public I18nHelper getInstance(Locale locale)
    {
        I18nHelper helper = helpers.get(locale);
        if (helper == null)
        {
            helper = new DefaultI18nHelper(locale);
            helpers.put(locale, helper);
        }
        return helper;
    }

    @Override
    public I18nHelper getInstance(ApplicationUser user)
    {
        String locale = user == null ? null : userPreferencesManager.getExtendedPreferences(user).getText("jira.user.locale");
        if (locale == null)
        {
            return getInstance(applicationProperties.getDefaultLocale());
        }
        String[] parts = locale.split("_");
        return getInstance(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
    }
}
