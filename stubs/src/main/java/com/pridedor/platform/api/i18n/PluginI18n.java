// Replacement for the platform add-on's I18nResources service: the plug-in's texts in the current user's locale, through the host's i18n.
package com.pridedor.platform.api.i18n;

import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.Locale;

public class PluginI18n implements I18nResources
{
    private final JiraAuthenticationContext authenticationContext;

    public PluginI18n(JiraAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    @Override
    public String getText(String key)
    {
        return authenticationContext.getI18nHelper().getText(key);
    }

    @Override
    public String getText(String key, Object... args)
    {
        return authenticationContext.getI18nHelper().getText(key, args);
    }

    @Override
    public Locale getLocale()
    {
        return authenticationContext.getI18nHelper().getLocale();
    }
}
