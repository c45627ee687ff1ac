// Replacement for the platform add-on's i18n factory: the plug-in's texts in the user's locale (Jira's "jira.user.locale" preference) or the host's default locale.
package com.pridedor.platform.api.i18n;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.ExtendedPreferences;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.util.I18n;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.jira.user.JiraUserUtils;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

public class PluginI18nFactory implements I18nFactoryService
{
    private final PluginTexts texts;
    private final ApplicationProperties applicationProperties;
    private final UserPreferencesManager userPreferencesManager;

    public PluginI18nFactory(PluginTexts texts, ApplicationProperties applicationProperties, UserPreferencesManager userPreferencesManager)
    {
        this.texts = texts;
        this.applicationProperties = applicationProperties;
        this.userPreferencesManager = userPreferencesManager;
    }

    @Override
    public I18n getI18n(TempoUser user)
    {
        return getI18n(localeOf(user));
    }

    @Override
    public I18n getI18n(Locale locale)
    {
        return new PluginI18n(texts, locale != null ? locale : defaultLocale());
    }

    @Override
    public I18n getI18n()
    {
        return getI18n(defaultLocale());
    }

    public Locale localeOf(TempoUser user)
    {
        ApplicationUser applicationUser = JiraUserUtils.toApplicationUser(user);
        ExtendedPreferences preferences = applicationUser == null ? null : userPreferencesManager.getExtendedPreferences(applicationUser);
        String locale = preferences == null ? null : preferences.getText("jira.user.locale");
        try
        {
            return StringUtils.isBlank(locale) ? defaultLocale() : LocaleUtils.toLocale(locale);
        }
        catch (IllegalArgumentException e)
        {
            return defaultLocale();
        }
    }

    private Locale defaultLocale()
    {
        Locale locale = applicationProperties.getDefaultLocale();
        return locale != null ? locale : Locale.US;
    }
}
